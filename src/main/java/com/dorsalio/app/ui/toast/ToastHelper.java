/*
 * Thin singleton over ToastManager: showResourceToast resolves the resource id to text through the
 * app context and then takes the same path as a plain-text toast.
 */
package com.dorsalio.app.ui.toast;

import com.dorsalio.app.config.AppConfig;

import lib.common.core.toast.ToastManager;

/**
 * App-wide toasts: plain text or a string resource, with a duration (0/1 or Toast.LENGTH_*).
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void showToast(String text, int duration) {
        ToastManager.getInstance().show(text, duration);
    }

    public void showResourceToast(int resId, int duration) {
        // The id is resolved at call time, so AppConfig.appContext must already be set.
        showToast(AppConfig.appContext.getString(resId), duration);
    }
}
