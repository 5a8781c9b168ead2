// Stand-in for the one-tap sign-in SDK's OneLoginHelper: requestToken opens OneLoginActivity, whose login button yields a token.
package com.geetest.onelogin;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private Context context;
    private String appId;
    private boolean logEnable;
    private int preGetTokenTimeout;
    private int requestTokenTimeout;
    private boolean preTokenValid;
    final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    OneLoginThemeConfig themeConfig;
    AbstractOneLoginListener listener;
    OneLoginActivity page;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        return this;
    }

    /**
     * Both timeouts are stored but never read in this stub, so nothing here times out; the SDK
     * applies them to its pre-fetch and token requests.
     */
    public OneLoginHelper setRequestTimeout(int preGetTokenTimeout, int requestTokenTimeout) {
        this.preGetTokenTimeout = preGetTokenTimeout;
        this.requestTokenTimeout = requestTokenTimeout;
        return this;
    }

    /** Starts the pre-fetch: valid once the SDK has a context and an app id. */
    public void register(String businessId) {
        // Only the context and the app id are checked here, and businessId is ignored; the SDK
        // instead starts a network pre-fetch with the carrier.
        preTokenValid = context != null && !TextUtils.isEmpty(appId);
    }

    public boolean isPreGetTokenResultValidate() {
        return preTokenValid;
    }

    public void addOneLoginRegisterViewConfig(String viewId, AuthRegisterViewConfig config) {
        registerViews.put(viewId, config);
    }

    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        themeConfig = config;
        this.listener = listener;
        if (!preTokenValid) {
            listener.onResult(result(500, "errorCode", "-20100"));
            return;
        }
        context.startActivity(new Intent(context, OneLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.actionAfterStartActivityCalled();
    }

    public boolean isPrivacyChecked() {
        return page != null ? page.isPrivacyChecked() : themeConfig != null && themeConfig.privacyChecked;
    }

    /** operatorType: 1 mobile, 2 unicom, 3 telecom, 0 unknown (from the SIM's operator code). */
    public JSONObject getCurrentNetworkInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
        String type = "0";
        if (operator.matches("4600[0247]|46008")) {
            type = "1";
        } else if (operator.matches("4600[169]")) {
            type = "2";
        } else if (operator.matches("4600[35]|46011")) {
            type = "3";
        }
        return new JSONObject(Collections.singletonMap("operatorType", type));
    }

    public void dismissAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    JSONObject tokenResult() {
        // The token is a random hex string made on the device, not one issued by the carrier as in
        // the SDK.
        JSONObject result = result(200, "token", UUID.randomUUID().toString().replace("-", ""));
        try {
            result.put("process_id", UUID.randomUUID().toString()).put("app_id", appId);
        } catch (JSONException ignored) {
        }
        return result;
    }

    static JSONObject result(int status, String key, String value) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status).put(key, value);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
