/*
 * Device and system helpers: dp and px conversion by the system display density, navigation bar
 * height, clipboard text, a usage-stats permission check, opening notification settings and
 * joining urls. None of them keeps state; each one reads what it needs from the Context or system
 * resources on every call.
 */
package lib.common.core.util;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DensityUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5, cut to
        // 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        // The same rounding the other way: 100 px at density 2.75 is 36.36, which gives 36 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    // height of the navigation bar: the real display height less the usable one
    public static int getVirtualBarHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // getMetrics leaves out the navigation bar that getRealMetrics counts, so 2400 real and
        // 2256 usable give 144. Only heights are compared, so a bar at the side gives 0.
        return real.heightPixels - usable.heightPixels;
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            // An empty clipboard gives an empty string, never null.
            return "";
        }
        // coerceToText also turns a uri or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    // whether the app may read usage statistics
    public static boolean hasUsagePermission(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT, where the user has not chosen yet, gives false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        // The per-app notification screen exists from Android 8.0; older versions get the app's
        // details screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // a url with a scheme stays as it is; a path is put after base
    public static String buildUrl(String base, String url) {
        // Empty urls and urls with a scheme come back unchanged.
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        // Exactly one slash ends up between the parts: "api/" + "/user" and "api" + "user" both
        // give "api/user".
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }
}
