/*
 * Saves an image, given as an http(s) URL or a base64 data URI, into the device's shared pictures
 * collection. loadImage stores the source and starts a worker thread. That thread decodes the
 * bitmap, picks PNG or JPEG and a timestamped file name, and sends message 10000 to a main-looper
 * handler. The handler writes the image through the media store, shows a success or failure toast,
 * and completes the pending page callback once with a result JSON. The bitmap, format, file name
 * and callback are fields shared by the worker thread and the handler, and the callback is read
 * only when the handler runs.
 */
package com.dorsalio.app.ui.helper;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dorsalio.app.ui.webview.dsbridge.JsCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ImageSaver {
    private Context context;
    private String url, fileName;
    /**
     * Written by the worker thread and read by the handler when message 10000 arrives.
     */
    private Bitmap bitmap;
    private Bitmap.CompressFormat format;
    private Handler handler;
    private JsCallback<String> callback;

    public ImageSaver(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Only message 10000 triggers a save. It is sent after a source has been decoded,
                // and it runs on the main thread.
                if (msg.what == 10000) {
                    Uri uri = saveToGallery(fileName, bitmap, format);
                    if (uri == null) {
                        Toast.makeText(ImageSaver.this.context, "保存图片失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ImageSaver.this.context, "保存图片成功", Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        callback.complete(uri == null ? "{\"result\":0}" : "{\"result\":1}");
                        // Cleared so that one callback answers a single save.
                        callback = null;
                    }
                }
            }
        };
    }

    private static void configureTls(HttpsURLConnection urlConnection) {
        try {
            // 使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context fall back to the platform defaults, so
            // server certificates are checked as usual.
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadImage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The http prefix test is case-sensitive, and anything that fails it is parsed as
                // a data URI.
                if (url.startsWith("http")) {
                    try {
                        URL imageUrl = new URL(url);
                        HttpURLConnection urlConnection;
                        if (url.toLowerCase().startsWith("https")) {
                            urlConnection = (HttpsURLConnection) imageUrl.openConnection();
                            configureTls((HttpsURLConnection) urlConnection);
                        } else {
                            urlConnection = (HttpURLConnection) imageUrl.openConnection();
                        }
                        InputStream inputStream = urlConnection.getInputStream();
                        // decodeStream returns null for data it cannot decode. saveToGallery then
                        // fails on compress and reports result 0.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // The format is guessed from the URL text: any occurrence of png, even in
                        // a path or query, chooses PNG; otherwise JPEG is used.
                        if (url.contains("png")) {
                            format = Bitmap.CompressFormat.PNG;
                            fileName = "lkxs_" + System.currentTimeMillis() + ".png";
                        } else {
                            format = Bitmap.CompressFormat.JPEG;
                            fileName = "lkxs_" + System.currentTimeMillis() + ".jpeg";
                        }
                        handler.sendEmptyMessage(10000);
                    } catch (Exception ex) {
                        // A download error sends no message, so no toast appears and the callback
                        // stays pending.
                        ex.printStackTrace();
                    }
                } else {
                    // For example, data:image/png;base64,AAAA splits into the header
                    // data:image/png;base64 and the payload, and the png in the header picks PNG.
                    // Input without a comma does nothing at all.
                    String[] parts = url.split(",");
                    if (parts.length >= 2) {
                        String headers = parts[0];
                        String content = parts[1];
                        bitmap = decodeBase64Image(content);
                        if (headers.contains("png")) {
                            format = Bitmap.CompressFormat.PNG;
                            fileName = "lkxs_" + System.currentTimeMillis() + ".png";
                        } else {
                            format = Bitmap.CompressFormat.JPEG;
                            fileName = "lkxs_" + System.currentTimeMillis() + ".jpg";
                        }
                        handler.sendEmptyMessage(10000);
                    }
                }
            }
        }.start();
    }

    /**
     * Inserts a media store row first and then streams the compressed bitmap into it. Returns the
     * row's URI on success and null otherwise; after an exception the inserted row is deleted.
     */
    private Uri saveToGallery(String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            if (format == Bitmap.CompressFormat.JPEG) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            } else {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/PNG");
            }

            // From Android 10 the store places the file under Pictures by relative path. Older
            // versions take an absolute file path in the DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                String imagePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/" + fileName;
                values.put(MediaStore.Images.Media.DATA, imagePath);
            }

            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream outStream = context.getContentResolver().openOutputStream(uri);
                if (outStream != null) {
                    if (format == Bitmap.CompressFormat.JPEG) {
                        // JPEG is written at quality 90. PNG is lossless and ignores the quality
                        // value.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    }
                    outStream.flush();
                    outStream.close();
                }
            } else {
                // The insert returned no row, so nothing is written and null is returned.
                Log.e("tag", "uri null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The inserted row would stay in the gallery as a broken picture.
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            uri = null;
        }
        return uri;
    }

    private Bitmap decodeBase64Image(String content) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // turns that into a null bitmap.
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each call starts a new thread that overwrites the shared fields used by the next save.
     */
    public void loadImage(String url) {
        this.url = url;
        downloadImage();
    }

    /**
     * The page's callback for the next save: {"result":1} once stored, {"result":0} when storing
     * fails.
     */
    public void setCallback(JsCallback<String> callback) {
        this.callback = callback;
    }
}
