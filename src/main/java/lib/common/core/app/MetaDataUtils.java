/*
 * Looks up the app's own ApplicationInfo with GET_META_DATA and returns one meta-data entry as
 * text.
 */
package lib.common.core.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fc.tjlib.base.AppContext;

public class MetaDataUtils {

    // the manifest <application> meta-data value for name, or null
    public static String getMetaData(String name) {
        try {
            Context context = AppContext.get();
            // Without GET_META_DATA the metaData bundle is left unfilled.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            // Values that are not strings become text: an integer entry 123 comes back as "123".
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
