/*
 * Holds the state of one location request from the permission answer until the return from the
 * settings screen. request stores the screen and callback, then asks for fine and coarse location.
 * When permission is granted but location is off, it sets waitingSettings and opens the settings
 * screen. The screen must then call onResume so the result is checked there.
 */
package com.dorsalio.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.ui.helper.PermissionHelper;

/**
 * Location for a page's geolocation prompt: asks for the permission, then, when the device's
 * location service is off, opens its settings and checks again when the screen resumes.
 * onFailed gets 1 when the permission is refused, 2 when location stays off.
 */
public class GeoPermissionHelper {
    private BaseActivity activity;
    private GeoPermissionCallback callback;
    /**
     * Set only while the settings screen is open for this helper, so onResume ignores ordinary
     * resumes.
     */
    private boolean waitingSettings;

    public interface GeoPermissionCallback {
        void onFailed(int errorCode);

        void onSuccess();
    }

    public void request(BaseActivity activity, String origin, GeoPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // 122 is the request code for this request; PermissionRequester uses 121.
        PermissionHelper.requestPermissions(activity, 122,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (locationEnabled()) {
                            GeoPermissionHelper.this.callback.onSuccess();
                        } else {
                            waitingSettings = true;
                            GeoPermissionHelper.this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }

                    @Override
                    public void onDenied() {
                        GeoPermissionHelper.this.callback.onFailed(1);
                    }
                });
    }

    private boolean locationEnabled() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as on; a missing LocationManager counts as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void onResume() {
        if (!waitingSettings) {
            return;
        }
        // Cleared before answering so a second resume does not answer twice.
        waitingSettings = false;
        if (locationEnabled()) {
            callback.onSuccess();
        } else {
            callback.onFailed(2);
        }
    }
}
