/*
 * Requests read and write access to external storage through PermissionHelper, and reports the
 * outcome to a listener while counting refusals.
 */
package com.dorsalio.app.utils;

import android.Manifest;
import android.app.Activity;

import com.dorsalio.app.ui.helper.PermissionHelper;

/**
 * Asks for storage access before the main page loads; BaseActivity forwards the result to
 * PermissionHelper.
 */
public class PermissionRequester {
    /**
     * 121 is this request's code; GeoPermissionHelper uses 122.
     */
    private static final int REQUEST_CODE = 121;
    private final Activity activity;
    private final PermissionListener listener;
    /**
     * Counts refusals across request() calls on this instance and is never reset, so the first
     * refusal reports 1 and the second 2, and the listener can react to each differently.
     */
    private int denyCount;

    public interface PermissionListener {
        void onGranted();

        void onDenied(int denyCount, String message);
    }

    public PermissionRequester(Activity activity, PermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void request() {
        PermissionHelper.requestPermissions(activity, REQUEST_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        listener.onGranted();
                    }

                    @Override
                    public void onDenied() {
                        denyCount++;
                        listener.onDenied(denyCount, "需要存储权限才能继续使用");
                    }
                });
    }
}
