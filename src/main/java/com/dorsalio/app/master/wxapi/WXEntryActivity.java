/*
 * Receives WeChat SDK callbacks for login authorization, forwards the result as event 4 through
 * EventCenter, and closes. initViews and onNewIntent pass the intent to IWXAPI.handleIntent, which
 * calls back onReq or onResp on this activity. onReq finishes at once. onResp forwards only
 * SendAuth results whose state matches AppConfig.WX_STATE, then finishes in every case.
 */
package com.dorsalio.app.master.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import lib.common.core.event.EventCenter;
import app.util.LogUtil;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.AppConstants;
import com.dorsalio.app.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onBackClick() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setCheckMemory(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updated so that getIntent returns the newest intent after a relaunch.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.log("tag", "resp.getType==" + resp.getType());
        // Type 1 responses are cast to SendAuth.Resp; other types only finish.
        if (resp.getType() == 1) {
            LogUtil.log("tag", "resp==" + resp.errCode + ",msg==" + resp.errStr);
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String state = authResp.state;
            //判断是不是要操作的授权请求
            if (TextUtils.isEmpty(state) || !TextUtils.equals(AppConfig.WX_STATE, state)) {
                finish();
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Event 4 arguments: 1 and 0 with the auth code on success; -2 with the error code
                // when the user cancels; -3 with the error code on any other error.
                EventCenter.getInstance().sendEvent(4, 1, 0, authResp.code);

            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//用户取消授权
                EventCenter.getInstance().sendEvent(4, -2,
                        resp.errCode, "用户取消授权");
            } else {//授权失败
                EventCenter.getInstance().sendEvent(4, -3,
                        resp.errCode, "授权失败");
            }

        }
        finish();
    }

    @Override
    public void exitApp() {

    }

    @Override
    public boolean checkInit() {
        return true;
    }

    @Override
    public void loadData() {

    }
}
