// Stand-in for the one-tap sign-in SDK's LoadingImageView (a view slot of its sign-in page).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

public class LoadingImageView extends ImageView {
    public LoadingImageView(Context context) {
        super(context);
    }
}
