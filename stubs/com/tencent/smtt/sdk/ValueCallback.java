// Stand-in for the X5 web engine's ValueCallback: android.webkit's ValueCallback under X5's name.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
