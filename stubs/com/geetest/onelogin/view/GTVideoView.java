// Stand-in for the one-tap sign-in SDK's GTVideoView (a view slot of its sign-in page).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.VideoView;

public class GTVideoView extends VideoView {
    public GTVideoView(Context context) {
        super(context);
    }
}
