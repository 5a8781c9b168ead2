/*
 * Lets an action go ahead only when a logged-in user is present, and answers synchronously through
 * LoginCallback.
 */
package com.dorsalio.app.auth;

import android.app.Activity;
import android.widget.Toast;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.ui.toast.ToastHelper;

/**
 * Lets a task step go on only while a user is logged in.
 */
public class LoginChecker {
    private final Activity activity;

    public interface LoginCallback {
        void onSuccess();

        void onFail();

        void onCancel();
    }

    public LoginChecker(Activity activity) {
        this.activity = activity;
    }

    public void check(LoginCallback callback) {
        // Both the flag and the login info must be set, as LoginManager sets them together.
        // Otherwise a short toast asks the user to log in and onFail runs. onCancel is never
        // called here.
        if (AppConfig.loggedIn && AppConfig.loginInfo != null) {
            callback.onSuccess();
        } else {
            ToastHelper.getInstance().showToast("请先登录", Toast.LENGTH_SHORT);
            callback.onFail();
        }
    }
}
