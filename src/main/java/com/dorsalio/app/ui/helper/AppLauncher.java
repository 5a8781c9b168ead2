/*
 * Checks whether another app is installed and starts it through its launcher intent; every failure
 * is printed and swallowed rather than thrown.
 */
package com.dorsalio.app.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppLauncher {

    public static boolean isAppInstalled(Context context, String pkgName) {
        // A null context or an empty package name counts as not installed, without querying the
        // package manager.
        if (context == null || TextUtils.isEmpty(pkgName)) return false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public static void launchApp(Activity activity, String pkgName) {
        try {
            if (activity == null || TextUtils.isEmpty(pkgName)) return;
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // startActivity then throws, and the catch below absorbs it.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 once the hard-coded package is started with the extra below, -1 if building or
     * starting the intent throws, and 0 when the package is not installed.
     */
    public static int openWeChatScanner(Context context) {
        String pkgName = "com.tencent.mm";
        if (isAppInstalled(context, pkgName)) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                // NEW_TASK is required because the context passed in need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }
}
