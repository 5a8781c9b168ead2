// Stand-in for the one-tap sign-in SDK's AbstractOneLoginListener: the sign-in page's events and its result.
package com.geetest.onelogin.listener;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject result);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void actionAfterStartActivityCalled() {
    }

    public void onAuthActivityViewInit(TextView phoneNumTextView, TextView sloganTextView, TextView authBtnTextView,
            TextView loginOrSuccessTextView, TextView titleTextView, TextView checkTextView, CheckBox checkBoxView,
            RelativeLayout relativeLayout1, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3,
            RelativeLayout relativeLayout4, LinearLayout linearLayout, RelativeLayout authBtnLayout,
            RelativeLayout switchViewLayout, ImageView navReturnImgView, ImageView logoImageView,
            LoadingImageView loadingImageView, GTGifView gifView, GTContainerWithLifecycle containerWithLifecycle,
            GTVideoView videoView, ImageView switchImageView, FrameLayout frameLayout) {
    }

    public void onPrivacyClick(String privacyName, String privacyUrl) {
    }

    public void onLoginButtonClick() {
    }
}
