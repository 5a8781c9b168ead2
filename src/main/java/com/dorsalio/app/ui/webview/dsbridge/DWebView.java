/*
 * Exposes native objects to the loaded page through one bridge object, and lets native code call
 * functions on the page. A page call goes through Bridge.call, which looks up the object
 * registered for the namespace and finds a matching @JavascriptInterface method by reflection. It
 * then either returns the method's result at once, or gives the method a PageCallback that answers
 * later. Every script sent to the page goes through evaluate, which runs it on the main thread.
 * Objects must be added with addJavascriptObject before the page calls them.
 */
package com.dorsalio.app.ui.webview.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import app.util.LogUtil;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Web view with a JS bridge. The page calls window._dsbridge.call(method, args): method names a
 * @JavascriptInterface method of an object added with addJavascriptObject ("namespace.method"
 * when added under a namespace); args is JSON {"data": argument, "_dscbstub": page function}.
 * A method taking (Object, JsCallback) answers through that function as fn(value, isComplete);
 * a method taking (Object) returns {"code":0,"data":result} at once. callHandler runs the page's
 * window._dsHandleNative(name, [args]).
 */
public class DWebView extends WebView {
    /**
     * True once the page has made its first bridge call.
     */
    public boolean initialized;
    /**
     * Objects keyed by namespace; the key "" holds the object reached by method names without a
     * dot, and adding a second object under the same namespace replaces the first.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String handlerName, Object[] args) {
        // For handlerName "onPay" and args {1, "ok"} this evaluates window._dsHandleNative &&
        // window._dsHandleNative("onPay",[1,"ok"]); the && guard makes it a no-op when the page
        // defines no handler.
        evaluate("window._dsHandleNative && window._dsHandleNative(" + JSONObject.quote(handlerName)
                + "," + new JSONArray(Arrays.asList(args)) + ")");
    }

    private void evaluate(final String script) {
        // Scripts may be sent from bridge or worker threads; off the main looper the script is
        // posted to the main thread instead of being run in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /**
     * The object the page reaches as window._dsbridge.
     */
    public class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            initialized = true;
            try {
                JSONObject args = new JSONObject(argStr);
                // The last dot splits namespace from method: "a.b.c" looks up namespace "a.b" and
                // method "c", while "pay" looks up "" and "pay"; an unknown namespace leaves
                // target null, so getClass throws and the catch answers code -1.
                int dot = methodName.lastIndexOf('.');
                Object target = javascriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
                String name = methodName.substring(dot + 1);
                Object data = args.opt("data");
                // Only public methods with the @JavascriptInterface annotation are considered;
                // methods with the right name but another parameter list are skipped, and the
                // first one that fits is invoked.
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                        continue;
                    }
                    Class<?>[] types = method.getParameterTypes();
                    if (types.length == 2 && types[1] == JsCallback.class) {
                        // The asynchronous form answers through the page function named in
                        // _dscbstub, while this call returns code 0 straight away.
                        method.invoke(target, data, new PageCallback(args.optString("_dscbstub")));
                        return "{\"code\":0}";
                    }
                    if (types.length == 1) {
                        return new JSONObject().put("code", 0).put("data", method.invoke(target, data)).toString();
                    }
                }
            } catch (Exception e) {
                LogUtil.warn("DWebView", "call " + methodName + " failed: " + e);
            }
            return "{\"code\":-1}";
        }
    }

    private class PageCallback implements JsCallback<String> {
        private final String function;

        PageCallback(String function) {
            this.function = function;
        }

        @Override
        public void complete(String result) {
            answer(result, true);
        }

        @Override
        public void sendProgress(String progress) {
            answer(progress, false);
        }

        private void answer(String value, boolean complete) {
            if (TextUtils.isEmpty(function)) {
                return;
            }
            String fn = "window." + function;
            // After complete the page function is deleted, so any later sendProgress or complete
            // finds it undefined and the && guard skips the call.
            evaluate(fn + " && " + fn + "(" + JSONObject.quote(value) + "," + complete + ")"
                    + (complete ? ";delete " + fn : ""));
        }
    }
}
