/*
 * A process-wide singleton holding one page callback at a time. The jump methods map a type to a
 * task activity, pack the ids into extras, remember the callback and start the screen. The screen
 * later calls sendEvent for progress and sendResult to finish; sendResult clears the callback and
 * sets a one-shot flag that hasPendingAction reads and resets. A new jump replaces any callback
 * that was never completed.
 */
package com.dorsalio.app.ui.webview;

import android.os.Bundle;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.ui.task.PlayTaskDetailActivity;
import com.dorsalio.app.ui.task.SignTaskInforActivity;
import com.dorsalio.app.ui.task.high.HighPicTaskGalleryAty;
import com.dorsalio.app.ui.task.high.HighPicTaskWebGalleryAty;
import com.dorsalio.app.ui.task.high.HighPicTaskWebShotAty;
import com.dorsalio.app.ui.task.high.PlatformCommentJTAty;
import com.dorsalio.app.ui.task.high.PlatformDownJTAty;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.utils.ActivityUtils;

import lib.common.core.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link between the page and the task screens it opens: a jump keeps the page's callback, and the
 * task screen's result completes it.
 */
public class WebBridge {
    private static final WebBridge instance = new WebBridge();

    /**
     * Set by open and cleared only by sendResult.
     */
    private JsCallback<String> callback;
    /**
     * Stays true until hasPendingAction reads it.
     */
    private boolean resultDelivered;

    public static WebBridge getInstance() {
        return instance;
    }

    /** Type 1 is the app trial, 2 the sign-in task. */
    public void jumpAppTaskDetail(BaseActivity activity, String taskId, int taskType, JsCallback<String> callback) {
        Class<?> target;
        if (taskType == 1) {
            target = PlayTaskDetailActivity.class;
        } else if (taskType == 2) {
            target = SignTaskInforActivity.class;
        } else {
            // For unknown task types nothing is stored or opened.
            return;
        }
        Bundle bundle = taskExtras(taskId, taskType);
        // PlayTaskDetailActivity starts the download itself only when the wifiAutoDown setting is on.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) {
            // The autoDown extra is set only on wifi; on other networks it is absent.
            bundle.putString("autoDown", "1");
        }
        open(activity, target, bundle, callback);
    }

    /** JTType 1 gallery pick, 2 web page + picked pictures, 3 web screenshot, 4 market download, 5 market comment. */
    public void jumpPicTaskDetail(BaseActivity activity, String taskId, String jtId, int jtType, JsCallback<String> callback) {
        Class<?> target;
        switch (jtType) {
            case 1:
                target = HighPicTaskGalleryAty.class;
                break;
            case 2:
                target = HighPicTaskWebGalleryAty.class;
                break;
            case 3:
                target = HighPicTaskWebShotAty.class;
                break;
            case 4:
                target = PlatformDownJTAty.class;
                break;
            case 5:
                target = PlatformCommentJTAty.class;
                break;
            default:
                return;
        }
        // The jtType goes into the taskType extra, so type 3 opens HighPicTaskWebShotAty with
        // taskType "3".
        open(activity, target, taskExtras(taskId, jtType), callback);
    }

    private Bundle taskExtras(String taskId, int taskType) {
        Bundle bundle = new Bundle();
        bundle.putString("appId", taskId);
        // Both values travel as strings, so a task type of 2 becomes "2".
        bundle.putString("taskType", String.valueOf(taskType));
        return bundle;
    }

    private void open(BaseActivity activity, Class<?> target, Bundle bundle, JsCallback<String> callback) {
        // The callback is stored before the screen starts, so the screen can report into it.
        this.callback = callback;
        ActivityUtils.startActivity(activity, target, bundle);
    }

    /** Completes the page's callback with the task screen's result (1 done, 0 given up). */
    public void sendResult(int result, String data) {
        if (callback == null) {
            return;
        }
        // The result and data go under fixed keys: sendResult(1, "ok") sends
        // {"result":1,"data":"ok"}.
        callback.complete(toJson("result", result, data));
        // Once cleared, a second sendResult or a later sendEvent does nothing.
        callback = null;
        resultDelivered = true;
    }

    /** Tells the page of an event while its callback stays open for the result. */
    public void sendEvent(int event, Object data) {
        if (callback != null) {
            // sendProgress keeps the callback open, unlike complete; null data becomes an empty
            // string.
            callback.sendProgress(toJson("event", event, data == null ? "" : data.toString()));
        }
    }

    /** True once after a result reached the page, so the page is not also told it resumed. */
    public boolean hasPendingAction() {
        // Read and reset in one step, so only the first check after a result gets true.
        boolean pending = resultDelivered;
        resultDelivered = false;
        return pending;
    }

    private String toJson(String key, int value, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            json.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
