// Stand-in for the X5 web engine's DownloadListener: android.webkit's DownloadListener under X5's name.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
