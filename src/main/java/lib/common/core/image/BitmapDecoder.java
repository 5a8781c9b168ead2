/*
 * Decodes image files into bitmaps, at full size or scaled down.
 */
package lib.common.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    public static Bitmap decode(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeSampled(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A value of 2 halves width and height, a quarter of the pixels; the decoder rounds other
        // values down to a power of 2.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
