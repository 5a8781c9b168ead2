/*
 * Runs a WeChat authorization request and hands the answer back to one waiting caller. request
 * checks that WeChat is installed, keeps the caller's listener and sends a SendAuth request. The
 * answer arrives later as bus event 4 through EventCenter. onEvent then takes the kept listener,
 * clears it and calls onSuccess or onError. Only one request can wait at a time: a second request
 * replaces the first listener, and the first caller never hears back.
 */
package com.dorsalio.app.utils;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.AppConstants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import lib.common.core.event.EventCenter;
import lib.common.core.event.EventListener;

/**
 * WeChat sign-in. WXEntryActivity reports WeChat's answer as bus event 4: arg1 1 with the code,
 * -2 cancelled or -3 failed with a message.
 */
public class WechatHelper implements EventListener {
    /**
     * Built eagerly, so the constructor's bus registration happens exactly once, when the class is
     * first used.
     */
    private static final WechatHelper instance = new WechatHelper();

    private Listener listener;

    private WechatHelper() {
        EventCenter.getInstance().register(this);
    }

    public interface Listener {
        void onError(int code, String msg);

        void onSuccess(Result result);
    }

    public static class Result {
        /** The authorization code WeChat gave. */
        public String code;
        /** What the backend logs in with: the same code. */
        public String token;
    }

    public static WechatHelper getInstance() {
        return instance;
    }

    /** Signs in with WeChat; the result's token goes to the backend login. */
    public void login(BaseActivity activity, Listener listener) {
        request(activity, listener);
    }

    /** Asks WeChat for an authorization code only. */
    public void authorize(BaseActivity activity, Listener listener) {
        request(activity, listener);
    }

    private void request(BaseActivity activity, Listener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConstants.WX_APP_ID, true);
        api.registerApp(AppConstants.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            // Code -1 is used only here, for a missing WeChat app; the listener is not kept, so a
            // later bus answer is ignored.
            listener.onError(-1, "请先安装微信");
            return;
        }
        // Kept before sending, so an answer posted on the bus finds it.
        this.listener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AppConfig.WX_STATE;
        if (!api.sendReq(req)) {
            // A request WeChat did not accept gets no answer, so the listener is dropped and told
            // -3 at once.
            this.listener = null;
            listener.onError(-3, "授权失败");
        }
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        // Events of other kinds, and answers with nobody waiting, are ignored.
        if (what != 4 || listener == null) {
            return;
        }
        Listener current = listener;
        // Cleared before the callback, so a callback that starts a new request keeps its own new
        // listener.
        listener = null;
        if (arg1 == 1) {
            Result result = new Result();
            result.code = String.valueOf(obj);
            result.token = result.code;
            current.onSuccess(result);
        } else {
            // arg1 is passed on unchanged as the error code, so callers see -2 or -3 here.
            current.onError(arg1, String.valueOf(obj));
        }
    }
}
