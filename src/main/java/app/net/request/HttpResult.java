/*
 * Wraps a HttpRequestTask built from the request's url, code, params and callbacks, and links the
 * task back to this handle before anything can run it.
 */
package app.net.request;

import android.os.Handler;

import java.util.Map;

import app.net.callback.ErrorListener;
import app.net.callback.HttpCallback;

// The handle of one request: HttpUtil sends, re-sends and cancels the request through it.
public class HttpResult {

    private final HttpRequestTask task;

    public HttpResult(String url, int code, Map<?, ?> params, HttpCallback callback, ErrorListener errorListener, Handler handler) {
        task = new HttpRequestTask(url, code, params, callback, errorListener, handler);
        task.result = this;
    }

    public Runnable getTask() {
        return task;
    }

    /**
     * Only sets the cancelled flag on the shared task; what happens next depends on the task.
     */
    public void cancel() {
        task.cancelled = true;
    }
}
