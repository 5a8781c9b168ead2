/*
 * Returns the absolute path of the app's internal cache directory, taken from the application
 * context.
 */
package lib.common.core.util;

import com.fc.tjlib.base.AppContext;

public class StorageUtils {

    public static String getCacheDir() {
        return AppContext.get().getCacheDir().getAbsolutePath();
    }
}
