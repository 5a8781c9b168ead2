/*
 * Runs one form-encoded POST on whatever thread executes it and hands the parsed outcome back
 * through a Handler. The constructor packs the parameter map into a code/msg body, and run
 * performs the request, following 301/302 redirects by recursion and parsing a 200 reply through
 * ApiResponse. Every other outcome becomes status 2 with a numeric error code. Status 1 goes to
 * onSuccess, and status 2 goes to onFailure and the error listener, both on the handler's thread,
 * while the volatile cancelled flag is polled between stages so a cancelled task dispatches
 * nothing.
 */
package app.net.request;

import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import app.net.callback.ErrorListener;
import app.net.callback.HttpCallback;
import app.util.IoUtils;
import app.util.LogUtil;

public class HttpRequestTask implements Runnable {

    private ErrorListener errorListener;
    private HttpCallback callback;
    private String params;
    private String url;
    private Handler handler;

    private int requestCode;

    private final String logTag = "TJRequestErr";

    /**
     * Set from another thread and read here without locking, hence volatile. It is checked before
     * connecting, after reading the body, before posting and again inside the failure runnable.
     */
    volatile boolean cancelled;
    /**
     * Passed unchanged to onFailure and handleServerError; this class never assigns it.
     */
    HttpResult result;

    HttpRequestTask(String url, int requestCode, Map<?, ?> paramMap, HttpCallback callback, ErrorListener errorListener, Handler handler) {
        this.handler = handler;
        this.url = url;
        this.requestCode = requestCode;
        this.callback = callback;
        this.errorListener = errorListener;
        // encodeParams reads the requestCode field, so that field must be assigned before this
        // call.
        this.params = encodeParams(paramMap);

    }

    // Installs a TLS socket factory with the platform's default trust managers as the process-wide default
    private void initDefaultSsl(HttpsURLConnection conn) {
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Only HttpsURLConnection instances created afterwards pick up this factory; the
            // connection passed in has already exchanged its response by the time this runs.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String encodeParams(Map<?, ?> paramMap) {

        try {
            // A null map is sent as an empty JSON object.
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            // 先封装成json字符串
            JSONObject json = new JSONObject(paramMap);
            String jsonStr = json.toString();

            LogUtil.log(logTag, "json str:" + jsonStr);
            // For example, requestCode 3 with {"a":1} gives code=3&msg=%7B%22a%22%3A1%7D. On an
            // exception the method returns an empty string, so an empty body is posted.
            return "code=" + requestCode + "&msg=" + URLEncoder.encode(jsonStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void dispatchResult() {
        final ApiResponse response = doRequest(url);
        if (cancelled) {
            return;
        }
        // Statuses other than 1 or 2 post nothing, which is what happens when a redirect has no
        // Location header.
        if (response.getStatus() == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(response.getData());
                    }
                }
            });
        } else if (response.getStatus() == 2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the handler thread, so a cancel that arrives after the post
                    // still suppresses both callbacks.
                    if (cancelled) {
                        return;
                    }
                    if (callback != null) {
                        callback.onFailure(response, result);
                    }
                    if (errorListener != null) {
                        errorListener.handleServerError(response, result);
                    }
                }
            });
        }
    }

    private void setError(ApiResponse response, int status, int code, String errorMsg) {
        response.setCode(code);
        response.setStatus(status);
        response.setMessage(errorMsg);
    }

    @Override
    public void run() {
        dispatchResult();
    }

    private ApiResponse doRequest(String api) {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setUrl(api);
        apiResponse.setParams(this.params);
        // This check also runs at the start of every redirect hop.
        if(cancelled){
            return apiResponse;
        }
        String params = "";
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            params += this.params;
            URL url = new URL(api);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000); // 10s
            conn.setReadTimeout(15 * 1000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // URL encoding keeps params ASCII, so this byte count matches Content-Length whatever
            // the default charset is.
            byte[] paramBytesSrc = params.getBytes();

            conn.setRequestProperty("Connection", "Close");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", paramBytesSrc.length + "");

            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(paramBytesSrc);
            // Blocks until the status line arrives, within the 10 s connect and 15 s read
            // timeouts.
            int resultCode = conn.getResponseCode();
            LogUtil.log(logTag, "api:" + api + ", http resultCode==" + resultCode);
            if (HttpURLConnection.HTTP_MOVED_TEMP == resultCode
                    || HttpURLConnection.HTTP_MOVED_PERM == resultCode) {
                String redirectUrl = conn.getHeaderField("Location");

                if (!TextUtils.isEmpty(redirectUrl)) {
                    LogUtil.warn(logTag, "redirectUrl==" + redirectUrl);
                    // The redirect target receives the same POST body, and its response replaces
                    // this one.
                    return doRequest(redirectUrl);
                }

            } else if (resultCode == HttpURLConnection.HTTP_OK) {
                if (conn instanceof HttpsURLConnection) {
                    LogUtil.warn(logTag, "this connection is https ");
                    initDefaultSsl((HttpsURLConnection) conn);
                }

                is = conn.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // The body is buffered fully and decoded as UTF-8 whatever Content-Type says,
                // since that header is only logged.
                String result = new String(bos.toByteArray(), "UTF-8");
                LogUtil.log(logTag, "api:" + api + ", result:" + result);
                String contentType = conn.getHeaderField("Content-Type");
                LogUtil.log(logTag, "api:" + api + ", http contentType==" + contentType);
                if(cancelled){
                    return apiResponse;
                }
                apiResponse.parseResponse(api, result, requestCode);
                return apiResponse;
            } else {
                // Error codes are 10 for I/O failures, 11 for HTTP statuses other than 200, 301
                // and 302, 12 for parse failures inside ApiResponse, and 13 for anything else.
                apiResponse.setRawResponse("http responseCode:" + resultCode);
                setError(apiResponse, 2, 11, "接口异常，请稍后重试");
                return apiResponse;
            }
        } catch (IOException e) {
            e.printStackTrace();
            setError(apiResponse, 2, 10, "网络异常，请稍后重试");
            return apiResponse;
        } catch (Exception e) {
            e.printStackTrace();
            setError(apiResponse, 2, 13, "未知错误，请稍后重试");
            return apiResponse;
        } finally {
            IoUtils.closeQuietly(dos);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(bos);
            if (conn != null) {
                try {
                    // For 4xx and 5xx statuses getInputStream throws IOException, which is caught
                    // here so that disconnect still runs.
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }

        // Reached only when a 301 or 302 has no Location header, leaving the status unset by this
        // method.
        return apiResponse;
    }
}
