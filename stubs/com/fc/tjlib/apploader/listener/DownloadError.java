// Working replacement for com.fc.tjlib's DownloadError: why a download failed.
package com.fc.tjlib.apploader.listener;

public class DownloadError extends Exception {

    public DownloadError(String message, Throwable cause) {
        super(message, cause);
    }
}
