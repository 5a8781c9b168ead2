/*
 * load reads the installed user apps on a new background thread, builds one JSON object per app
 * and posts the array's text back to the main thread, where the page's callback is completed. The
 * callback runs once per load, even when the list is empty, in which case it gets "[]".
 */
package com.dorsalio.app.ui.webview;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.utils.TaskUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page with the apps the user installed (system apps left out), read off the main
 * thread: a JSON array of {appName, appPkg, versionStr, versionInt}.
 */
public class AppListLoader {
    private final BaseActivity activity;
    private final JsCallback<String> callback;

    public AppListLoader(BaseActivity activity, JsCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void load() {
        final PackageManager pm = activity.getPackageManager();
        new Thread(() -> {
            JSONArray apps = new JSONArray();
            for (PackageInfo info : TaskUtils.getUserApps(pm)) {
                try {
                    JSONObject item = new JSONObject();
                    // loadLabel returns a CharSequence; String.valueOf turns it into plain text.
                    item.put("appName", String.valueOf(info.applicationInfo.loadLabel(pm)));
                    item.put("appPkg", info.packageName);
                    item.put("versionStr", info.versionName);
                    item.put("versionInt", info.versionCode);
                    apps.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Posting to the main looper makes the callback run on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.complete(apps.toString()));
        }).start();
    }
}
