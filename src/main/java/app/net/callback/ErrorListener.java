/*
 * One method receives every failed response along with its request handle, for shared error
 * display.
 */
package app.net.callback;

import app.net.request.ApiResponse;
import app.net.request.HttpResult;

// Hears every failed response of the requests it is given to (BaseActivity turns it into a dialog or toast).
public interface ErrorListener {

    void handleServerError(ApiResponse response, HttpResult httpResult);
}
