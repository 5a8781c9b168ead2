// Stand-in for the one-tap sign-in SDK's OneLoginAuthListener: asked when the login button is pressed with the privacy box unticked.
package com.geetest.onelogin.listener;

import android.content.Context;

public interface OneLoginAuthListener {
    void onOLAuthListener(Context context, OneLoginAuthCallback callback);
}
