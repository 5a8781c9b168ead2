/*
 * A request has three outcomes. If the permission is already granted, the page gets 1 at once.
 * With toSet, the callback is stored and the app's details settings page opens; handleResume
 * answers it when the activity resumes. Otherwise a runtime request under code 121 answers through
 * its own callback, without using the stored slot.
 */
package com.dorsalio.app.ui.webview;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.ui.helper.PermissionHelper;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;

/**
 * Phone-state permission for the page: asks for it, or with toSet opens the app's settings page
 * and answers when the app is back. The callback gets {"result":1} or {"result":0}.
 */
public class NativePageHandler {
    private final BaseActivity activity;
    /**
     * Set only on the settings path; handleResume clears it after one answer.
     */
    private JsCallback<String> callback;

    public NativePageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    private boolean granted() {
        return PermissionHelper.hasPermission(activity, Manifest.permission.READ_PHONE_STATE);
    }

    public void handle(boolean toSet, final JsCallback<String> callback) {
        if (granted()) {
            callback.complete("{\"result\":1}");
        } else if (toSet) {
            this.callback = callback;
            // The package: uri opens this app's own details page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } else {
            // The callback passed in is captured directly, so handleResume never sees this path.
            PermissionHelper.requestPermissions(activity, 121, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            callback.complete("{\"result\":1}");
                        }

                        @Override
                        public void onDenied() {
                            callback.complete("{\"result\":0}");
                        }
                    });
        }
    }

    /**
     * Returns true when the return from the settings page was answered.
     */
    public boolean handleResume() {
        if (callback == null) {
            return false;
        }
        JsCallback<String> cb = callback;
        callback = null;
        cb.complete(granted() ? "{\"result\":1}" : "{\"result\":0}");
        return true;
    }
}
