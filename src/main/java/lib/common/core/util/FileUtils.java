/*
 * Gives the path of a "save" folder in the app's internal files dir, creating it on each call;
 * mkdirs just returns false when it exists.
 */
package lib.common.core.util;

import com.fc.tjlib.base.AppContext;

import java.io.File;

public class FileUtils {

    // folder for files the app saves, created when missing
    public static String getSaveDir() {
        File dir = new File(AppContext.get().getFilesDir(), "save");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
