// Stand-in for the XG push SDK's XGPushConfig: keeps the settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;
    static boolean huaweiDebug;
    static boolean reportAppList;
    static boolean otherPush;

    /**
     * Only stores the flag here; the XG push SDK's enableDebug also switches its debug logging.
     */
    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setHuaweiDebug(boolean enable) {
        huaweiDebug = enable;
    }

    public static void setReportApplistEnable(Context context, boolean enable) {
        reportAppList = enable;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }
}
