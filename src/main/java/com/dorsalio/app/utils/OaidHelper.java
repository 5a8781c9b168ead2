/*
 * Passes the ids from DeviceIdService.requestIds straight to the caller's callback, and keeps only
 * the context for that call.
 */
package com.dorsalio.app.utils;

import android.content.Context;

import com.bun.miitmdid.core.DeviceIdService;

/**
 * Reads the device's anonymous ids (OAID, VAID, AAID) from the identifier service.
 */
public class OaidHelper {
    private final Context context;

    public interface OaidCallback {
        void onFailure(int errCode, String message);

        void onSuccess(String oaid, String vaid, String aaid);
    }

    /** sdkType names the id source the server chose (pref "oaidGetSdkType"); one service serves both here. */
    public OaidHelper(Context context, int sdkType) {
        this.context = context;
    }

    public void requestOaid(OaidCallback callback) {
        // No thread switch happens here: the callback runs wherever DeviceIdService calls back,
        // and failure codes and messages pass through unchanged.
        DeviceIdService.requestIds(context, new DeviceIdService.Callback() {
            @Override
            public void onIds(String oaid, String vaid, String aaid) {
                callback.onSuccess(oaid, vaid, aaid);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
