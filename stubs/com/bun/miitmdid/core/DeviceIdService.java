// Stand-in for the device-identifier (OAID) service: ids made from the device, or a failure code when it has none.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdService {
    public static final int ERROR_NO_DEVICE_ID = 1008612;

    public interface Callback {
        void onIds(String oaid, String vaid, String aaid);

        void onFailure(int code, String message);
    }

    /** Answers at once, on the calling thread. */
    public static void requestIds(Context context, Callback callback) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            callback.onFailure(ERROR_NO_DEVICE_ID, "no device id");
            return;
        }
        callback.onIds(id("oaid", deviceId), id("vaid", deviceId), id(context.getPackageName(), deviceId));
    }

    private static String id(String kind, String deviceId) {
        return UUID.nameUUIDFromBytes((kind + deviceId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
