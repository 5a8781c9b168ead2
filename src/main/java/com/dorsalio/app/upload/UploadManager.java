/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and reports on the main thread.
 * upload queues the work on a single worker thread, so uploads run one at a time, in call order.
 * send writes the "code" field, the non-null params and then each file, reads the reply into an
 * ApiResponse, and upload turns that into onSuccess or onFailure. Progress is posted to the same
 * main-thread handler before the final answer, so every onProgress call arrives ahead of it.
 */
package com.dorsalio.app.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.net.request.ApiResponse;
import app.util.IoUtils;
import app.util.LogUtil;

/**
 * Sends form fields and files as multipart/form-data on a worker thread. The field "code" goes
 * with them as in every request (1 asks for a plain JSON body); the answer is parsed by
 * ApiResponse and handed to the callback on the main thread.
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();
    /**
     * Separates the parts: each part starts with "--" plus this string, and the body ends with
     * "--" plus this string plus "--".
     */
    private static final String BOUNDARY = "----UploadBoundary7d4a6d158c9";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UploadManager getInstance() {
        return instance;
    }

    public void upload(final Map<String, Object> params, final List<String> files, final String url,
                       final int bizType, final int code, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = send(params, files, url, bizType, code, callback);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 1 counts as success; every other status, including the 2 set
                        // by setError, goes to onFailure with the response's code and message.
                        if (response.getStatus() == 1) {
                            callback.onSuccess(bizType, 1, response.getData());
                        } else {
                            callback.onFailure(bizType, response.getStatus(), response.getCode(), response.getMessage());
                        }
                    }
                });
            }
        });
    }

    private ApiResponse send(Map<String, Object> params, List<String> files, String url,
                             final int bizType, int code, final UploadCallback callback) {
        ApiResponse response = new ApiResponse();
        response.setUrl(url);
        // URL and params are stored on the response before sending, so they are set even when the
        // upload fails.
        response.setParams(String.valueOf(params));
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            out = conn.getOutputStream();
            writeField(out, "code", String.valueOf(code));
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are left out, not sent as the text "null".
                if (entry.getValue() != null) {
                    writeField(out, entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i));
                // Files are named file0, file1 and so on in list order, keep their own file name,
                // and are always sent as image/jpeg.
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                copyFile(file, out);
                write(out, "\r\n");
                // The percentage counts files, not bytes: with 3 files the posts carry 33, 66 and
                // 100, and an empty list posts nothing and sends only the closing boundary.
                final int progress = (i + 1) * 100 / files.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(bizType, 0, progress);
                    }
                });
            }
            write(out, "--" + BOUNDARY + "--\r\n");
            out.flush();
            int httpCode = conn.getResponseCode();
            // Any reply other than 200, including other 2xx codes, becomes error 11 with the HTTP
            // code kept as the raw response, and the body is not read.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                response.setRawResponse("http responseCode:" + httpCode);
                setError(response, 11, "接口异常，请稍后重试");
                return response;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            String result = new String(bos.toByteArray(), StandardCharsets.UTF_8);
            LogUtil.log("UploadManager", "api:" + url + ", result:" + result);
            // The code that was sent in the form is also passed to parseResponse.
            response.parseResponse(url, result, code);
        } catch (IOException e) {
            e.printStackTrace();
            // Connection, write and read failures all become error 10.
            setError(response, 10, "网络异常，请稍后重试");
        } finally {
            // Streams and connection are released on every path, including the early return for a
            // reply other than 200.
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static void setError(ApiResponse response, int code, String message) {
        response.setStatus(2);
        response.setCode(code);
        response.setMessage(message);
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the file in 8 KB chunks; a missing file throws FileNotFoundException, which is an
     * IOException, so the whole upload ends as error 10.
     */
    private static void copyFile(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
