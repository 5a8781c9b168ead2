// Stand-in for the one-tap sign-in SDK's GTContainerWithLifecycle (a view slot of its sign-in page).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.FrameLayout;

public class GTContainerWithLifecycle extends FrameLayout {
    public GTContainerWithLifecycle(Context context) {
        super(context);
    }
}
