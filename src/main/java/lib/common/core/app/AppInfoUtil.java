/*
 * Asks the package manager about installed apps and opens system screens for them. getAppInfo and
 * isInstalled both use getPackageInfo and treat NameNotFoundException as not installed. launchApp
 * and uninstallApp take an Activity because they start screens.
 */
package lib.common.core.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fc.tjlib.base.AppContext;

public class AppInfoUtil {

    public static class AppInfo {
        public String appName;
        public String packageName;
        public String versionName;
        public int versionCode;
    }

    // null when the package is not installed
    public static AppInfo getAppInfo(String pkg) {
        PackageManager pm = AppContext.get().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            AppInfo info = new AppInfo();
            info.appName = pi.applicationInfo.loadLabel(pm).toString();
            info.packageName = pi.packageName;
            info.versionName = pi.versionName;
            info.versionCode = pi.versionCode;
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(String pkg) {
        try {
            // Flags 0 are enough here, since only whether the lookup throws matters.
            AppContext.get().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // opens the package's launcher screen; nothing happens when it has none
    public static void launchApp(Activity activity, String pkg) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        // getLaunchIntentForPackage gives null for a package without a launcher entry.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void uninstallApp(Activity activity, String pkg) {
        // ACTION_DELETE with a package: uri opens the system uninstall prompt; the user still has
        // to confirm.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
    }
}
