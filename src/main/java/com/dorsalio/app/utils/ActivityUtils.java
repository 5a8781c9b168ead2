/*
 * Wraps Activity start and finish calls so callers pass a class and an optional Bundle, and can
 * add a transition.
 */
package com.dorsalio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsalio.app.base.BaseActivity;

/**
 * Starting and finishing screens; a Bundle, when given, becomes the started screen's extras.
 */
public class ActivityUtils {

    /**
     * A null bundle leaves the intent without extras.
     */
    private static Intent intentFor(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(intentFor(activity, cls, bundle));
    }

    public static void startActivityWithAnim(Activity activity, Class<?> cls, int enterAnim, Bundle bundle) {
        activity.startActivity(intentFor(activity, cls, bundle));
        // Called right after startActivity so it applies to this transition; exit animation 0
        // gives the leaving screen none.
        activity.overridePendingTransition(enterAnim, 0);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        activity.startActivityForResult(intentFor(activity, cls, bundle), requestCode);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void finishWithAnim(Activity activity, int exitAnim) {
        activity.finish();
        // Called after finish, with 0 for the enter side, so only the closing screen animates.
        activity.overridePendingTransition(0, exitAnim);
    }

    /**
     * Leaves the app: every stacked screen, then the given one.
     */
    public static void exitAll(Activity activity) {
        // Screens that are not a BaseActivity only finish themselves.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishAllActivities();
        }
        activity.finish();
    }
}
