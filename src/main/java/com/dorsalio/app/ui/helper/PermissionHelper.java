/*
 * Runs runtime permission requests through one static callback and one request code, so only the
 * latest request is remembered. requestPermissions asks only for the permissions not yet granted.
 * When none are missing, it reports onGranted at once. The activity must pass its result to
 * onRequestPermissionsResult, which maps it to onGranted or onDenied.
 */
package com.dorsalio.app.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * -1 means no request has been sent, and results are ignored until a request stores its code.
     */
    private static int pendingRequestCode = -1;
    private static PermissionCallback callback;

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * 请求权限的统一入口，处理各种权限请求
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback permissionCallback) {
        // Before Android 6 permissions are granted at install, so the callback fires directly
        // without being stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callback = permissionCallback;
            // For example, with CAMERA granted and RECORD_AUDIO missing, only RECORD_AUDIO is
            // requested under the given code.
            List<String> deniedPermissions = getDeniedPermissions(activity, permissions);
            if (deniedPermissions.size() > 0) {
                pendingRequestCode = requestCode;
                activity.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else if (callback != null) {
                callback.onGranted();
            }
        } else if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    /**
     * 权限请求结果的回调处理
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (pendingRequestCode != -1 && requestCode == pendingRequestCode && callback != null) {
            if (allGranted(grantResults)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return getDeniedPermissions(context, permission).isEmpty();
    }

    /**
     * 过滤出尚未通过的权限列表
     */
    private static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    /**
     * 验证所有权限是否都已授权
     */
    private static boolean allGranted(int[] grantResults) {
        // A null or empty result array, as delivered when the request is interrupted, counts as
        // denied.
        if (grantResults != null && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
