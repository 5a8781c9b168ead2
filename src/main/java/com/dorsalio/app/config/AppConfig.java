/*
 * Process-wide static state shared across screens: app and device facts, login state written by
 * LoginManager and tested by LoginChecker, and the current screenshot task that
 * PicTaskFilterActivity reads.
 */
package com.dorsalio.app.config;

import android.content.Context;

import com.dorsalio.app.model.tagLoginInfor;

public class AppConfig {
    public static Context appContext;
    public static String storagePath;
    public static String channel;
    public static int screenWidth;
    public static int screenHeight;
    public static String statusBarColor;

    /**
     * loggedIn and loginInfo must both be set for LoginChecker to pass.
     */
    public static tagLoginInfor loginInfo;
    public static boolean dataLoaded;
    public static boolean loggedIn;
    public static boolean isAppRunning;
    public static boolean restartPending;

    // state sent with the WeChat sign-in request and checked on its answer
    public static String WX_STATE = "wx_login_state";
    // largest picture (KB) shown for cropping
    public static long maxBitmapSize = 1024;

    // current screenshot task, for the screenshot picker
    public static int timeLimit;
    /**
     * A relative path is resolved under external storage, and null is treated as an empty path.
     */
    public static String screenshotsDir;
    /**
     * When false, the screenshot picker shows a toast and closes with RESULT_CANCELED.
     */
    public static boolean deviceSupported;
}
