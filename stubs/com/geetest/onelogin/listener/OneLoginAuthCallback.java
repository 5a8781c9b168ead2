// Stand-in for the one-tap sign-in SDK's OneLoginAuthCallback: the app's answer to the unticked-privacy prompt.
package com.geetest.onelogin.listener;

public interface OneLoginAuthCallback {
    void onOLAuthCallback(boolean agreed);
}
