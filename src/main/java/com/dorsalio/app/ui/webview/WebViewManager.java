/*
 * Keeps a map from the page's app id to the DownloadTask it registered with AppLoader, plus the
 * last ViewWeb, which is needed to launch an installed app. Every status check goes to AppLoader
 * by url; the map only supplies the package name for launching and the urls that release
 * refreshes.
 */
package com.dorsalio.app.ui.webview;

import com.dorsalio.app.model.tagGameTaskDetaileInfo;
import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.task.DownloadTask;

import lib.common.core.app.AppInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloads the page starts, keyed by its app id, over AppLoader (which keys them by url).
 */
public class WebViewManager {
    private static final WebViewManager instance = new WebViewManager();

    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Overwritten by each addTask; only operateTask reads it.
     */
    private ViewWeb viewWeb;

    public static WebViewManager getInstance() {
        return instance;
    }

    public void addTask(ViewWeb viewWeb, tagGameTaskDetaileInfo info) {
        this.viewWeb = viewWeb;
        DownloadTask task = new DownloadTask(info.apkUrl).setId(info.appId).setPackageName(info.appPackage);
        // A second addTask for the same app id replaces the map entry.
        tasks.put(info.appId, task);
        AppLoader.addTask(task);
        // Refreshed before the status is read, so the check below sees the current state.
        AppLoader.refresh(info.apkUrl);
        int status = AppLoader.getStatus(info.apkUrl);
        // Only statuses 0 and 5 start the download; any other state is left as it is.
        if (status == 0 || status == 5) {
            AppLoader.start(info.apkUrl);
        }
    }

    /** The page's button: start or resume, install once downloaded, open once installed. */
    public void operateTask(String appId, String apkUrl) {
        switch (AppLoader.getStatus(apkUrl)) {
            case 0:
            case 5:
                AppLoader.start(apkUrl);
                break;
            case 6:
                AppLoader.install(apkUrl);
                break;
            case 8:
                DownloadTask task = tasks.get(appId);
                // Launching needs both a task from addTask and a view; without either, nothing
                // happens.
                if (task != null && viewWeb != null) {
                    AppInfoUtil.launchApp(viewWeb.getActivity(), task.getPackageName());
                }
                break;
        }
    }

    public int getTaskState(String appId, String apkUrl) {
        return AppLoader.getStatus(apkUrl);
    }

    public void stopTask(String appId, String apkUrl) {
        // The map entry is removed first, so release no longer refreshes this download.
        tasks.remove(appId);
        AppLoader.cancel(apkUrl);
    }

    /** Called when the main screen comes back: the states of the page's downloads are re-read. */
    public void release() {
        for (DownloadTask task : tasks.values()) {
            AppLoader.refresh(task.getUrl());
        }
    }
}
