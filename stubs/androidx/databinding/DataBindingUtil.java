// Working replacement for androidx.databinding.DataBindingUtil: bind(View) by the root's layout tag.
package androidx.databinding;

import android.view.View;

import com.dorsalio.app.databinding.DialogBtnTwoNewBinding;

public class DataBindingUtil {

    /** The tag-to-binding table the build's generated mapper would hold. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        if ("layout/dialog_btn_two_new_0".equals(tag)) {
            return (T) DialogBtnTwoNewBinding.bind(root);
        }
        throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
    }
}
