// Working replacement for com.fc.tjlib's DownloadListener: AppLoader's events, on the main thread.
package com.fc.tjlib.apploader.listener;

import com.fc.tjlib.apploader.task.DownloadTask;

public interface DownloadListener {

    /** The connection is open and bytes are about to arrive. */
    void onStart(DownloadTask task);

    /** start() accepted the task; it waits for a download thread. */
    void onPending(DownloadTask task);

    /** The download policy stopped a running download; start() resumes it. */
    void onPaused(DownloadTask task);

    void onCancelled(DownloadTask task);

    /** refresh() found the package of an installed task gone. */
    void onUninstalled(DownloadTask task);

    /** The file of an auto-install task is ready: the listener calls AppLoader.install(url). */
    void onInstallRequest(DownloadTask task);

    void onProgress(DownloadTask task, long soFarBytes, long totalBytes);

    /** Not sent by this replacement (it does not retry on its own). */
    void onRetry(DownloadTask task);

    /** start() found too many tasks running; nothing started. */
    void onWaiting(DownloadTask task);

    /** refresh() state: the package is installed. */
    void onInstalledState(DownloadTask task);

    /** refresh() state: not downloaded (or partly). */
    void onIdleState(DownloadTask task);

    /** The installer was opened for the task's file. */
    void onInstalling(DownloadTask task);

    /** The file is downloaded (also refresh()'s state for a downloaded file). */
    void onDownloadComplete(DownloadTask task);

    /** The package manager now knows the task's package; for a package the system added outside
     *  the tasks, task holds only that package. */
    void onInstalled(DownloadTask task, String packageName);

    void onError(DownloadTask task, DownloadError error);

    /** install() opened the installed app by its launch intent. */
    void onLaunch(DownloadTask task);
}
