// Working replacement for the channel reader c.d.a.a.g: the channel is the comment of the installed package file.
package c.d.a.a;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class g {
    /** The channel written into the installed package file, or null when there is none. */
    public static String b(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) {
            return null;
        }
        try (ZipFile file = new ZipFile(path)) {
            String comment = file.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (IOException e) {
            return null;
        }
    }
}
