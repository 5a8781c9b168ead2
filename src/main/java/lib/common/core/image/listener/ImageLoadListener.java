/*
 * Callbacks for ImageLoader.loadImage; view is the ImageView passed in and may be null.
 */
package lib.common.core.image.listener;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadListener {
    void onLoadComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadFailed(String imageUri, View view, String failReason);
}
