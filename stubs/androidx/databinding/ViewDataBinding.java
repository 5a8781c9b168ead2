// Working replacement for androidx.databinding.ViewDataBinding: the base of generated bindings.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    /** root is the bound layout's root view; the generated binding keeps the views it names. */
    protected ViewDataBinding(View root) {
    }
}
