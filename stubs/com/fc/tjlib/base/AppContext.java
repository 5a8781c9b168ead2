// Working replacement for com.fc.tjlib's AppContext: holds the application context.
package com.fc.tjlib.base;

import android.content.Context;

public class AppContext {

    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
