// Stand-in for the XSSDK task-wall SDK: init keeps the ids, show records the request (readable by a run).
package com.lingku.xuanshang;

import android.app.Activity;

public class XSSDK {
    public static String mtId;
    public static String mtKey;
    public static String userId;
    public static String shownOaid;
    public static String shownPage;

    public static void init(String id, String key, String user) {
        mtId = id;
        mtKey = key;
        userId = user;
    }

    public static void show(Activity activity, String oaid, String pageRouter) {
        shownOaid = oaid;
        shownPage = pageRouter;
    }
}
