// Working replacement for com.fc.tjlib's DownloadTask: one download, keyed by its url.
package com.fc.tjlib.apploader.task;

public class DownloadTask {

    private final String url;
    private String id;
    private String packageName;
    private boolean autoInstall;
    private boolean notify;

    public DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask setId(String id) {
        this.id = id;
        return this;
    }

    public DownloadTask setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /** When set, a finished download asks the listeners to install (onInstallRequest). */
    public DownloadTask setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    /** When set, a finished download is announced by a notification that opens the installer. */
    public DownloadTask setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isNotify() {
        return notify;
    }
}
