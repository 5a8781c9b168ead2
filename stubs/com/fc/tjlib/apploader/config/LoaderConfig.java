// Working replacement for com.fc.tjlib's LoaderConfig: the download manager's settings.
package com.fc.tjlib.apploader.config;

import android.content.Context;

public class LoaderConfig {

    public final Context context;
    public final int maxTaskCount;
    public final int threadCount;
    public final int timeout;
    public final String savePath;
    public final boolean wifiOnly;

    private LoaderConfig(Builder b) {
        context = b.context;
        maxTaskCount = b.maxTaskCount;
        threadCount = b.threadCount;
        timeout = b.timeout;
        savePath = b.savePath;
        wifiOnly = b.wifiOnly;
    }

    public static class Builder {
        private final Context context;
        private int maxTaskCount = 3;
        private int threadCount = 1;
        private int timeout = 15000;
        private String savePath;
        private boolean wifiOnly;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setMaxTaskCount(int count) {
            maxTaskCount = count;
            return this;
        }

        public Builder setThreadCount(int count) {
            threadCount = count;
            return this;
        }

        public Builder setTimeout(int millis) {
            timeout = millis;
            return this;
        }

        public Builder setSavePath(String path) {
            savePath = path;
            return this;
        }

        public Builder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }

        public LoaderConfig build() {
            return new LoaderConfig(this);
        }
    }
}
