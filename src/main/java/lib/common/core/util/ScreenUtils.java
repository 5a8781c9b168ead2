/*
 * Reads screen geometry from the display's real metrics, and device identity values from Build,
 * Settings.Secure and TelephonyManager. The screen readers need an Activity because the metrics
 * come from its window manager's default display. Most identity readers use the application
 * context from AppContext.get(). Every telephony and serial reader goes through telephony() and
 * nonNull() inside a catch-all, so both a refused permission, which surfaces as an exception, and
 * a null answer come back as an empty string.
 */
package lib.common.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fc.tjlib.base.AppContext;

import java.util.Locale;

/**
 * Screen size and the device readers; a reader the device refuses (no permission) gives "".
 */
public class ScreenUtils {

    // {width, height} in pixels
    public static int[] getScreenSize(Activity activity) {
        // getRealMetrics counts the whole physical display, system bars included, so the size can
        // be larger than the app's window.
        DisplayMetrics dm = realMetrics(activity);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getScreenInches(Activity activity) {
        DisplayMetrics dm = realMetrics(activity);
        // The metrics are read once here and again inside calcScreenInches, so the density used
        // always matches the pixel size passed in.
        return calcScreenInches(activity, dm.widthPixels, dm.heightPixels);
    }

    // diagonal in inches of a width x height pixel screen at this display's density
    public static String calcScreenInches(Activity activity, int width, int height) {
        DisplayMetrics dm = realMetrics(activity);
        // An int divided by a float is float division, so nothing is truncated. For example, 1080
        // x 2340 at 400 dpi on both axes gives x = 2.7 and y = 5.85, and sqrt(7.29 + 34.2225) ≈
        // 6.44, which formats as "6.4".
        double x = width / dm.xdpi;
        double y = height / dm.ydpi;
        // Locale.US keeps the decimal separator a dot whatever the device language is.
        return String.format(Locale.US, "%.1f", Math.sqrt(x * x + y * y));
    }

    private static DisplayMetrics realMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The DisplayMetrics passed in is filled in place; the call has no return value.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        try {
            return nonNull(telephony(AppContext.get()).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String readImei() {
        try {
            TelephonyManager tm = telephony(AppContext.get());
            // From Android O the dedicated getImei is used; below it, getDeviceId is the only
            // reader. Either one throwing lands in the catch and gives "".
            return nonNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImeiBySlot(Context context, int slot) {
        try {
            TelephonyManager tm = telephony(context);
            // Per-slot readers exist only from M (getDeviceId(int)) and O (getImei(int)). On older
            // releases the method returns "" without querying the manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return nonNull(tm.getImei(slot));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return nonNull(tm.getDeviceId(slot));
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi() {
        try {
            return nonNull(telephony(AppContext.get()).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerialNumber() {
        try {
            // From O the serial comes from Build.getSerial(), which is permission-checked and can
            // throw. Below O the static Build.SERIAL field is read.
            return nonNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Folds null into "", so callers of the readers above never receive null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
