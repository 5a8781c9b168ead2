/*
 * Picture helpers that turn a picked uri into a file path, decode base64 text, shrink a bitmap by
 * JPEG quality and write a bitmap to a file. getImagePath, decodeBitmap and saveBitmap catch their
 * failures and return null instead, so callers must check the result.
 */
package lib.common.core.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import com.dorsalio.app.ui.webview.file.StreamUtils;
import app.util.IoUtils;

public class ImageUtils {

    // a file path for the picture behind the uri; a content uri without a file is copied to the cache
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The DATA column may be absent or name a file the app cannot reach, so the path is
            // used only if the file exists. Any query error falls through to the copy.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // Each call makes a new copy named after the current time.
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
            return StreamUtils.writeStream(file, context.getContentResolver().openInputStream(uri), false, null)
                    ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // base64 picture data (the part after the comma of a data uri)
    public static Bitmap decodeBitmap(String base64) {
        try {
            // Malformed base64 throws, and bytes that are not a picture decode to null; both end
            // as null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    // lowers the JPEG quality until the picture is at most maxKb KB
    public static Bitmap compressBitmap(Bitmap bitmap, long maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division: 102,900 bytes count as 100 KB, so they pass a maxKb of 100.
        if (baos.size() / 1024 <= maxKb) {
            return bitmap;
        }
        // Quality steps down through 90, 80 … 10, at most nine more passes, and stops at 10 even
        // if the picture is still too large. For example, with maxKb 100, 350 KB at 100 and 90 KB
        // at 60 stops at 60.
        while (baos.size() / 1024 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        // Decoded from the compressed bytes, so the returned bitmap carries the JPEG loss and has
        // no transparency.
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result != null ? result : bitmap;
    }

    // the path written, or null on failure
    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                // Missing folders on the path are created first.
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // Quality 100 has no effect on lossless formats such as PNG.
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            out.flush();
            return path;
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the stream on every path, including the early null return.
            IoUtils.closeQuietly(out);
        }
    }
}
