/*
 * Starts form requests. Each call wraps the url, form code, params and callback in an HttpResult
 * and runs that result's task on a shared cached thread pool. The main-looper Handler given to
 * HttpResult is what lets answers reach the main thread. The returned HttpResult is the handle
 * that retry and cancel act on.
 */
package lib.common.core.http;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.net.callback.HttpCallback;
import app.net.request.HttpResult;
import com.dorsalio.app.base.BaseActivity;
import lib.common.core.http.model.RequestConfig;

// Sends form posts (code=<int>&msg=<json>) on worker threads; answers arrive on the main thread.
public class HttpUtil {

    /**
     * The cached pool makes threads as needed and reuses idle ones, so many requests can run at
     * once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static RequestConfig config;

    public static void init(RequestConfig requestConfig) {
        config = requestConfig;
    }

    public static HttpResult post(String url, Map<String, ?> params, HttpCallback callback) {
        // Code 0 asks for the encoded body.
        return postWithErrorCode(url, 0, params, callback);
    }

    // code is sent as the form field "code"; 1 asks for a plain JSON body, any other an encoded one
    public static HttpResult postWithErrorCode(String url, int code, Map<String, ?> params, HttpCallback callback) {
        // a request nobody answers hands its failure to the foreground screen
        HttpResult result = new HttpResult(url, code, params, callback,
                callback == null ? BaseActivity.frontActivity() : null, HANDLER);
        EXECUTOR.execute(result.getTask());
        return result;
    }

    public static void retry(HttpResult result) {
        // Runs the same HttpResult's task again, with its original url, params and callback.
        EXECUTOR.execute(result.getTask());
    }

    public static void cancel(HttpResult result) {
        result.cancel();
    }
}
