/*
 * Application entry point. It stores the process's instance for static access and, only in the
 * main process, runs AppInitializer.init and counts started activities. When the started count
 * rises from 0 to 1 it sends event 11111, and when it drops back to 0 it sends event 22222,
 * marking moves into and out of the foreground. Processes whose name differs from the package name
 * skip all of this.
 */
package com.dorsalio.app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import lib.common.core.event.EventCenter;
import app.util.LogUtil;

import java.util.List;

/**
 * 程序入口
 */
public class ZhuanApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before that point.
     */
    private static ZhuanApplication instance;

    public static ZhuanApplication getInstance() {
        return instance;
    }

    /**
     * Started minus stopped activities across the main process; read only inside the lifecycle
     * callbacks.
     */
    private int activityCount;

    private void initActivityTracker() {
        if (isMainProcess()) {
            AppInitializer.init(this);
            //统计已启动的Activity数量，进入前台/退到后台时发送事件
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    activityCount++;
                    LogUtil.log("ZKApplication", "onActivityStarted：" + activity.getClass().getSimpleName() + ",activityCount:" + activityCount);
                    // Only the 0 to 1 step sends the event, so switching between screens, where
                    // the next starts before the previous stops, sends nothing.
                    if (activityCount == 1) {
                        EventCenter.getInstance().sendEvent(11111, 0, 0, null);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                    LogUtil.log("OKApplication", "onActivityStopped：" + activity.getClass().getSimpleName() + ",activityCount:" + activityCount);
                    // The count reaches 0 only after the last started activity stops.
                    if (activityCount == 0) {
                        EventCenter.getInstance().sendEvent(22222, 0, 0, null);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * True only when the running-process list has an entry with this pid whose name equals the
     * package name; otherwise false.
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("tag", "app onCreate time:" + System.currentTimeMillis());
        // Set before initActivityTracker so code run during initialisation can already use
        // getInstance.
        instance = this;
        /* 跟踪Activity的启动和结束--初始化*/
        initActivityTracker();
    }

}
