// Working replacement for androidx.databinding.ViewDataBinding: the base of generated bindings.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }
}
