/*
 * Builds login requests from shared app and device parameters, posts them, and applies a returned
 * login body to AppConfig and the stored user id. The start-up login reports through LoginCallback
 * and passes failures to the activity's error handling. Page logins answer the page's JsCallback
 * with a small JSON string. applyLoginInfo serves both paths, so the global login state is set the
 * same way whichever one succeeds.
 */
package com.dorsalio.app.ui.login;

import android.os.Build;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.onelogin.OneLoginAuthManager;

import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.app.AppInfoUtil;
import lib.common.core.event.EventCenter;
import lib.common.core.http.HttpUtil;
import lib.common.core.util.JsonUtils;
import lib.common.core.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Logs the device in at start (/android/login) and the user in from the page (phone and code,
 * WeChat, one-tap). A page login that succeeds sends bus event 19, which rebuilds the main page.
 */
public class LoginManager {
    /**
     * A single instance built eagerly. It has no fields, so all login state lives in AppConfig and
     * the preferences.
     */
    private static final LoginManager instance = new LoginManager();

    public interface LoginCallback {
        void onStart();

        void onSuccess();

        void hideLoading();
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void login(BaseActivity activity, LoginCallback callback) {
        // onStart fires before the request. On every path after it, either onSuccess or
        // hideLoading follows, never both.
        callback.onStart();
        HashMap<String, String> params = baseParams(activity);
        // The user id kept from the last login (LoginParamsCache clears it).
        params.put("userId", PrefsStore.getInstance().getString("user_id_new", ""));
        HttpUtil.post(ApiConfig.baseUrl + "/android/login", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A body that does not map to tagLoginInfor counts as a failure, but the caller
                // hears only hideLoading.
                if (!applyLoginInfo(data)) {
                    callback.hideLoading();
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(ApiResponse response, HttpResult result) {
                callback.hideLoading();
                // Showing the failure is left to the activity's handleServerError, which also gets
                // the request handle.
                activity.handleServerError(response, result);
            }
        });
    }

    public void phoneLogin(BaseActivity activity, String phone, String verifyCode, JsCallback<String> callback) {
        HashMap<String, String> params = baseParams(activity);
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        pageLogin("/android/phoneLogin", params, callback, false);
    }

    public void wechatLogin(BaseActivity activity, String token, JsCallback<String> callback) {
        HashMap<String, String> params = baseParams(activity);
        params.put("token", token);
        pageLogin("/android/wechatLogin", params, callback, false);
    }

    /** result is the one-tap SDK's answer (its token); the auth page closes when the login ends. */
    public void loginWithToken(BaseActivity activity, String result, JsCallback<String> callback) {
        HashMap<String, String> params = baseParams(activity);
        // If result is not JSON, the error is printed and the login is still posted without token
        // and processId. A missing key gives an empty string from optString.
        try {
            JSONObject json = new JSONObject(result);
            params.put("token", json.optString("token"));
            params.put("processId", json.optString("process_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // true makes complete close the one-tap auth page before it answers.
        pageLogin("/android/oneLogin", params, callback, true);
    }

    /** The page gets {"result":1}, or {"result":code,"err_msg":message}. */
    private void pageLogin(String api, HashMap<String, String> params, JsCallback<String> callback, boolean oneTap) {
        HttpUtil.post(ApiConfig.baseUrl + api, params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The page is answered first and event 19 is sent after, so the page hears the
                // result before the rebuild starts.
                if (applyLoginInfo(data)) {
                    complete(callback, answer(1, null), oneTap);
                    EventCenter.getInstance().sendEvent(19);
                } else {
                    // A body that cannot be read is answered with result 0 and a fixed message,
                    // and no event is sent.
                    complete(callback, answer(0, "数据解析错误，请稍后重试"), oneTap);
                }
            }

            @Override
            public void onFailure(ApiResponse response, HttpResult result) {
                // The server's code and message pass straight through; code 5 with message m gives
                // {"result":5,"err_msg":"m"}.
                complete(callback, answer(response.getCode(), response.getMessage()), oneTap);
            }
        });
    }

    private void complete(JsCallback<String> callback, String answer, boolean oneTap) {
        if (oneTap) {
            // On both success and failure, the auth page is closed and its open flag cleared
            // before the page gets its answer.
            OneLoginAuthManager.getInstance().closeAuthPage();
            OneLoginAuthManager.getInstance().setAuthPageOpen(false);
        }
        callback.complete(answer);
    }

    private boolean applyLoginInfo(JSONObject data) {
        // A null from the mapper means the body could not be read, and AppConfig is then left
        // untouched.
        tagLoginInfor info = JsonUtils.fromJson(data, tagLoginInfor.class);
        if (info == null) {
            return false;
        }
        // LoginChecker tests loginInfo and loggedIn. The user id stored below is sent with the
        // next start-up login, and LoginParamsCache clears it.
        AppConfig.loginInfo = info;
        AppConfig.dataLoaded = true;
        AppConfig.loggedIn = true;
        PrefsStore.getInstance().putString("user_id_new", info.userId);
        return true;
    }

    private HashMap<String, String> baseParams(BaseActivity activity) {
        HashMap<String, String> params = new HashMap<>();
        // versionCode becomes a string by concatenation. channel is whatever AppConfig.channel
        // holds at call time, null included.
        AppInfoUtil.AppInfo app = AppInfoUtil.getAppInfo(activity.getPackageName());
        params.put("pkg", activity.getPackageName());
        params.put("versionCode", app.versionCode + "");
        params.put("versionName", app.versionName);
        params.put("sysVerCode", Build.VERSION.SDK_INT + "");
        params.put("channel", AppConfig.channel);
        return params;
    }

    private String answer(int result, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            // A null message leaves err_msg out entirely, which is how the success answer carries
            // only result.
            if (message != null) {
                json.put("err_msg", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
