// Stand-in for the one-tap sign-in SDK's GTGifView (a view slot of its sign-in page).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

public class GTGifView extends ImageView {
    public GTGifView(Context context) {
        super(context);
    }
}
