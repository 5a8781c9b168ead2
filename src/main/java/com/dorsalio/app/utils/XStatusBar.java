/*
 * Darkens a colour by a 0–255 alpha and sets the result as the window's status bar colour.
 */
package com.dorsalio.app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class XStatusBar {

    /**
     * Colours the status bar; alpha 0 keeps the colour as it is, 255 turns it black.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // Each channel is scaled by 1 - alpha/255: red 200 with alpha 51 gives 200 × 0.8 = 160.
        float a = 1 - alpha / 255f;
        int blended = Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(blended);
    }
}
