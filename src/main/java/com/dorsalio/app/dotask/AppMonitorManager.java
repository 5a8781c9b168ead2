/*
 * Counts how many seconds a task's target app has been used and reports the task as done once the
 * required time is reached. start stores the task model and launches a MonitorThread that calls
 * tickTask about once a second; each tick adds a second, checks the app's foreground time through
 * TaskUtils and saves the model to preferences. When the time is met, a message to a main-looper
 * handler runs finishTask, which either marks the task done locally or posts it to the server and
 * marks it done on success. init must run before a finish is due, because it creates that handler;
 * it also restores the model from the cache. The model, the running flag and the thread fields are
 * shared between the main thread and the monitor thread.
 */
package com.dorsalio.app.dotask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.event.EventCenter;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import com.google.gson.Gson;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConstants;
import com.dorsalio.app.model.AppMonitorModel;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.utils.TaskUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务监听类
 */

public class AppMonitorManager {
    /**
     * Gates the finish message so it is sent once per attempt: start and a failed done request set
     * it, and posting a finish or clear() clears it.
     */
    private volatile boolean running;
    private static AppMonitorManager instance;
    /**
     * Task being monitored, or null when none. The monitor thread changes its counters, and the
     * main thread replaces or clears it.
     */
    private AppMonitorModel monitorData;
    private Handler handler;
    /**
     * Loop condition of the monitor thread; start sets it and stopThread clears it.
     */
    private volatile boolean threadRunning = false;
    /**
     * The one MonitorThread allowed to keep looping; a thread that no longer matches it exits.
     */
    private volatile MonitorThread thread;

    private AppMonitorManager() {
    }

    /**
     * Does nothing without a package name or with a taskType of 0 or less, and only logs once
     * todayFinished is 1. Example with mustPlayTime 60: on the 60th tick alreadyPlayTime becomes
     * 60, the >= test passes and the finish is posted.
     */
    private void tickTask() {
        // Read once: clear() on the main thread may null the field during a tick.
        AppMonitorModel monitorData = this.monitorData;
        if (monitorData == null) {
            return;
        }
        if (TextUtils.isEmpty(monitorData.packageName)) return;
        if (monitorData.taskType > 0) {

            String msg;
            if (monitorData.todayFinished == 1) {
                msg = "任务【" + monitorData.appName + "】,已完成";
            } else {
                monitorData.alreadyPlayTime++;
                msg = "任务【" + monitorData.appName + "】,fun1(" + monitorData.alreadyPlayTime + "s),需体验(" + monitorData.mustPlayTime + "s)";
                if (monitorData.alreadyPlayTime >= monitorData.mustPlayTime) {
                    // Posts to the main looper so finishTask runs on the main thread. init() must
                    // have created the handler first. running is cleared so the finish is sent once;
                    // a failed request sets it again.
                    if (running) {
                        running = false;
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // The foreground time is checked only while the counter is still short. It
                    // must strictly exceed the requirement: with mustPlayTime 60, a value of 61
                    // posts the finish but 60 does not.
                    long time = TaskUtils.getForegroundTime(monitorData.packageName);
                    msg = "任务【" + monitorData.appName + "】,fun1(" + monitorData.alreadyPlayTime + ",fun2(" + time + "s),需体验(" + monitorData.mustPlayTime + "s)";
                    if (time > monitorData.mustPlayTime && running) {
                        running = false;
                        handler.sendEmptyMessage(1);
                    }
                }
                // Saved on every tick so that init can restore the progress if the in-memory model
                // is gone.
                saveCache();
            }

            LogUtil.log("MonitorManager",msg);


        }
    }

    /**
     * Runs on the main thread via the handler. Types 7, 8 and 9 are completed locally with event 2
     * and no server request.
     */
    private void finishTask() {
        if (monitorData == null)
            return;
        if (monitorData.taskType == 7 || monitorData.taskType == 8
                || monitorData.taskType == 9) {
            monitorData.todayFinished = 1;

            EventCenter.getInstance().sendEvent(2, monitorData.taskType, 0, monitorData.appId);

            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("IDTask", monitorData.appId);
        params.put("ForAppTaskType", monitorData.taskType + "");
        // The start time is sent in seconds, truncated by integer division: 5500 ms becomes 5.
        params.put("OpenTime", monitorData.taskStartTime / 1000 + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDone", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The field is read again because clear() may have emptied it while the request
                // was pending. Setting todayFinished and saving it stops further finish attempts,
                // so later ticks only log.
                if (monitorData != null) {
                    monitorData.todayFinished = 1;
                    saveCache();
                    WebBridge.getInstance().sendEvent(1, null);
                    EventCenter.getInstance().sendEvent(2, monitorData.taskType, 0, monitorData.appId);
                }


            }

            @Override
            public void onFailure(ApiResponse response, HttpResult result) {
                // While the counter stays at or over the requirement, the next tick sees running
                // set and posts the finish again, so failures are retried about once a second.
                running = true;
            }
        });


    }

    /**
     * Creates the shared instance on first use, locking on the class only while none exists yet.
     */
    public static AppMonitorManager getInstance() {
        if (instance == null) {
            synchronized (AppMonitorManager.class) {
                if (instance == null) {
                    instance = new AppMonitorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the whole model as Gson JSON under MONITOR_CACHE_KEY, the same key init reads.
     */
    private void saveCache() {
        if (monitorData != null) {
            String json = new Gson().toJson(monitorData);

            PrefsStore.getInstance().putString(AppConstants.MONITOR_CACHE_KEY, json);
        }

    }

    /**
     * Sleeps before each tick, so the first tick comes about a second after start. An interrupt is
     * only logged and the loop keeps going.
     */
    private class MonitorThread extends Thread {


        @Override
        public void run() {
            // A thread that start replaced ends too, so only one ticks.
            while (threadRunning && thread == this) {
                try {
                    Thread.sleep(1000);
                    tickTask();


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * An empty cache string is what init treats as no cache, so nothing is restored afterwards.
     */
    public void clear() {
        stopThread();
        running = false;
        monitorData = null;
        PrefsStore.getInstance().putString(AppConstants.MONITOR_CACHE_KEY, "");
    }

    public AppMonitorModel getMonitorData() {
        return monitorData;
    }

    public void hideNotification() {
        try {
            TaskNotifier.getInstance().cancel();

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Any message to this handler runs finishTask, whatever its what value.
     */
    public void init() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                finishTask();
            }
        };
        // The cache is read only when nothing is in memory, so data passed to start is never
        // overwritten.
        if (monitorData == null) {
            String json = PrefsStore.getInstance().getString(AppConstants.MONITOR_CACHE_KEY, "");

            if (!TextUtils.isEmpty(json)) {

                monitorData = JsonUtils.fromJson(json, AppMonitorModel.class);
            }

            LogUtil.log("MonitorManager","cache monitorAppData1:" + json);
        }
    }

    /**
     * Enables the notifier before showing. Failures are printed and swallowed.
     */
    public void showNotification(String appId, String appName, String icon) {
        try {
            TaskNotifier.getInstance().setEnabled(true);
            TaskNotifier.getInstance().show(appId, appName, icon);

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * The model and the running flag are replaced even when a thread is already looping; that
     * thread then ticks the new model.
     */
    public void start(AppMonitorModel data) {
        monitorData = data;
        running = true;
        if (threadRunning) {
            LogUtil.warn("MonitorManager","MonitorThread already start");
            return;
        }

        LogUtil.log("MonitorManager","MonitorAppMgr start() 启动监听线程");

        threadRunning = true;

        thread = new MonitorThread();
        thread.start();

    }

    /**
     * Does not interrupt the thread; the loop ends at its next check, after the current sleep and
     * tick.
     */
    public void stopThread() {
        threadRunning = false;
    }
}
