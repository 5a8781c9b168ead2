// Stand-in for the XSSDK task-wall SDK: init keeps the ids, show records the request.
package com.lingku.xuanshang;

import android.app.Activity;

public class XSSDK {
    static String mtId;
    static String mtKey;
    static String userId;
    static String shownOaid;
    static String shownPage;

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
