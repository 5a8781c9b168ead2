/*
 * Reads the status bar height from system resources, with no Context needed.
 */
package com.dorsalio.app.utils;

import android.content.res.Resources;

public class StatusBarUtils {

    /** The status bar height in px, from the system dimen (0 when it has none). */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looked up by name in the "android" package; an id of 0 means the dimen is absent.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
