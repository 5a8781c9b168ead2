/*
 * Each request ends in one of two calls: the decoded body JSON on success, or the response and the
 * request's HttpResult handle on failure.
 */
package app.net.callback;

import org.json.JSONObject;

import app.net.request.ApiResponse;
import app.net.request.HttpResult;

// Answers one request on the main thread: the decoded body, or the failed response and its handle.
public interface HttpCallback {

    void onSuccess(JSONObject data);

    void onFailure(ApiResponse response, HttpResult httpResult);
}
