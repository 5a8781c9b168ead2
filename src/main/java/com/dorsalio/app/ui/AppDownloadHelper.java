/*
 * Updates a task screen's button text and open tip when the tracked app is installed or opened.
 * setPackageName must be called first; until then, both methods ignore every package.
 */
package com.dorsalio.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * Button text and open tip of a task screen's app: mode 1 is the app-trial task, 2 the sign-in task.
 */
public class AppDownloadHelper {
    private final int mode;
    private final Handler handler;
    private final TextView downStatus;
    private final TextView openTip;
    private String packageName;

    public AppDownloadHelper(int mode, Context context, Handler handler, TextView downStatus, TextView openTip) {
        this.mode = mode;
        this.handler = handler;
        this.downStatus = downStatus;
        this.openTip = openTip;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The task's app is installed: the button now opens it and the tip says so.
     */
    public void handleInstalled(Activity activity, String pkg) {
        // Other packages are ignored. The views change directly on the caller's thread, so this
        // must run on the main thread.
        if (pkg.equals(packageName)) {
            // Mode 1 gets the first label; every other mode value gets the second.
            downStatus.setText(mode == 1 ? "试玩应用" : "签到应用");
            openTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The task's app is being opened: the tip is no longer needed.
     */
    public void onAppOpened(String pkg) {
        // A null package, or no package set yet, leaves the tip as it is.
        if (pkg != null && pkg.equals(packageName)) {
            // Posted through the given handler, so the caller may be on any thread as long as the
            // handler's thread owns the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openTip.setVisibility(View.GONE);
                }
            });
        }
    }
}
