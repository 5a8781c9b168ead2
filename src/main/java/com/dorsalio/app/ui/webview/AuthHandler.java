/*
 * Keeps at most one page callback waiting for the usage-access grant. request answers at once when
 * the grant already exists. Otherwise it stores the callback, shows a guide dialog and opens the
 * system list, marking the handler pending. The activity must call handleResume when it comes
 * back; that call reads the grant and completes the stored callback once.
 */
package com.dorsalio.app.ui.webview;

import android.content.Intent;
import android.provider.Settings;

import lib.common.core.util.DensityUtils;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.ui.dialog.base.DialogListener;
import com.dorsalio.app.ui.dialog.widget.TwoButtonDialog;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;

/**
 * Usage-access (PACKAGE_USAGE_STATS) grant for the page. request shows a guide and opens the
 * system list; the page's callback gets {"result":1} or {"result":0} when the app is back.
 */
public class AuthHandler {
    private final BaseActivity activity;
    /**
     * A single slot: a later request or setNotifyCallback replaces a callback that was never
     * answered.
     */
    private JsCallback<String> callback;
    private boolean pending;

    public AuthHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * True from opening the system list until the app resumes.
     */
    public boolean isPending() {
        return pending;
    }

    public void request(JsCallback<String> callback) {
        if (DensityUtils.hasUsagePermission(activity)) {
            callback.complete("{\"result\":1}");
            return;
        }
        this.callback = callback;
        final TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setButtonMode(1);
        dialog.setTitle("温馨提示");
        dialog.setMessage("请在列表中找到本应用，开启“使用情况访问权限”后返回");
        dialog.setSingleButtonText("去开启");
        dialog.setListener(new DialogListener() {
            @Override
            public void onPrimaryClick() {
                // Closing the dialog before leaving keeps it off screen when the app returns.
                dialog.cancel();
                openSettings();
            }
        });
        dialog.show();
    }

    /**
     * The callback is answered with the grant state the next time the app resumes.
     */
    public void setNotifyCallback(JsCallback<String> callback) {
        this.callback = callback;
    }

    private void openSettings() {
        try {
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            // Set only after startActivity succeeds, so a failed launch never leaves the handler
            // pending.
            pending = true;
        } catch (Exception e) {
            // If the settings screen cannot be opened, the stored callback is answered right away
            // with the current grant state.
            handleResume();
        }
    }

    /**
     * Returns true when a waiting callback was answered.
     */
    public boolean handleResume() {
        pending = false;
        if (callback == null) {
            return false;
        }
        // The slot is cleared before completing, so a later resume finds nothing to answer and
        // returns false.
        JsCallback<String> cb = callback;
        callback = null;
        cb.complete(DensityUtils.hasUsagePermission(activity) ? "{\"result\":1}" : "{\"result\":0}");
        return true;
    }
}
