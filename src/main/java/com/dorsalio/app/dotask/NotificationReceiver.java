/*
 * Receives a broadcast and starts the activity intent carried in its realIntent extra.
 */
package com.dorsalio.app.dotask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tap on the task notification: starts the screen intent TaskNotifier put in "realIntent".
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("realIntent");
        // A broadcast without the extra does nothing. Starting an activity from a receiver's
        // context needs FLAG_ACTIVITY_NEW_TASK on realIntent, and this method does not add it.
        if (realIntent != null) {
            context.startActivity(realIntent);
        }
    }
}
