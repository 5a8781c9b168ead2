/*
 * Implemented by DWebView's PageCallback, which turns each answer into a call of the page's
 * callback function.
 */
package com.dorsalio.app.ui.webview.dsbridge;

/**
 * Answer to one asynchronous page call: sendProgress may be sent any number of times, complete
 * ends the call.
 */
public interface JsCallback<T> {
    void complete(T result);

    void sendProgress(T progress);
}
