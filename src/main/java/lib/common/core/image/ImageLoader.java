/*
 * Gets pictures by url, for views and for warming the cache. loadImage names a cache file with
 * SecretKeys.digest of the url and downloads it only when the file is missing. It decodes the file
 * on one of three worker threads and posts the bitmap or a failure reason to the main thread.
 * There the view is set before the listener is told. init must run first, since it sets the cache
 * folder every load uses.
 */
package lib.common.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.dorsalio.app.ui.webview.file.StreamUtils;
import app.common.SecretKeys;
import lib.common.core.image.listener.ImageLoadListener;

/**
 * Fetches a picture over HTTP into a cache folder (one file per url) on a background thread and
 * answers on the main thread; a cached file is not fetched again.
 */
public class ImageLoader {
    /**
     * At most three loads run at once; further ones wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String cacheDir;

    public static void init(Context context) {
        File dir = new File(context.getCacheDir(), "image_cache");
        dir.mkdirs();
        cacheDir = dir.getAbsolutePath();
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static void loadImage(final String url, final ImageView imageView, final ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                // An empty url fails at once on the calling thread, before any background work.
                listener.onLoadFailed(url, imageView, "empty url");
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String reason = null;
                try {
                    File file = new File(cacheDir, SecretKeys.digest(url));
                    if (!file.exists()) {
                        download(url, file);
                    }
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap == null) {
                        // A file that does not decode is deleted, so the next call downloads it
                        // again instead of failing from the cache.
                        file.delete();
                        reason = "decode failed";
                    }
                } catch (Exception e) {
                    // Any exception, from the network or the disk, becomes the failure text
                    // through toString.
                    reason = e.toString();
                }
                final Bitmap result = bitmap;
                final String failReason = reason;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (listener != null) {
                                listener.onLoadFailed(url, imageView, failReason);
                            }
                            return;
                        }
                        // The view is set before the listener runs, so onLoadComplete finds it
                        // already showing the picture.
                        if (imageView != null) {
                            imageView.setImageBitmap(result);
                        }
                        if (listener != null) {
                            listener.onLoadComplete(url, imageView, result);
                        }
                    }
                });
            }
        });
    }

    private static void download(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // The body goes to a .tmp file and is renamed only when complete, so a broken download
        // never passes the exists check as a cached file.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // Any status other than 200 fails, with a message such as "http 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + conn.getResponseCode());
            }
            if (!StreamUtils.writeStream(tmp, conn.getInputStream(), false, null)) {
                throw new Exception("cannot read " + url);
            }
        } finally {
            // The connection is released whether or not the copy worked.
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) {
            throw new Exception("cannot write " + file);
        }
    }
}
