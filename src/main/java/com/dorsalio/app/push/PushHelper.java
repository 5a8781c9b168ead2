/*
 * Sets up the push SDK and reports push activity to the server. initPush registers the device only
 * when a logged-in user id exists. On success it binds that user id as the push account and sends
 * the token to the server, and the server's tag list then replaces the device's push tags.
 * reportPushStats posts a push's custom content and an action code without waiting for a reply.
 */
package com.dorsalio.app.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;

import com.fc.tjlib.base.AppContext;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagPushTags;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushHelper {

  /**
   * 初始化推送sdk
   */
  public static void initPush(final Context context) {
    // Debug output, Huawei debug, app-list reporting and the enableOtherPush option are all
    // switched off before registering.
    XGPushConfig.enableDebug(context, false);
    XGPushConfig.setHuaweiDebug(false);

    XGPushConfig.setReportApplistEnable(context, false);
    XGPushConfig.enableOtherPush(context, false);

    // Without a logged-in user id nothing is registered, so no token is uploaded and no account is
    // bound.
    if (AppConfig.loginInfo != null && !TextUtils.isEmpty(AppConfig.loginInfo.userId)) {
      XGPushManager.registerPush(context, new XGIOperateCallback() {
        @Override
        public void onSuccess(Object o, int i) {
          Log.e("TPush", "注册成功，设备token为：" + o);
          XGPushManager.AccountInfo accountInfo = new
              XGPushManager.AccountInfo(XGPushManager.AccountType.UNKNOWN.getValue(), "" + AppConfig.loginInfo.userId);
          List<XGPushManager.AccountInfo> infos = new ArrayList<>();
          infos.add(accountInfo);
          XGPushManager.upsertAccounts(context, infos, null);
          // The object o is the device token, as the log above shows, and the server receives it
          // as "Token".
          uploadPushTags(o.toString());
        }

        @Override
        public void onFail(Object o, int i, String s) {
          // A failure is only logged; no retry happens here.
          Log.e("TPush", "注册失败，错误码：" + i + ",错误信息：" + s);
        }
      });
    }
  }

  /**
   * 将token上传到服务器端，并按返回的标签列表设置推送标签
   *
   * @param token
   */
  private static void uploadPushTags(String token) {
    Map<String, String> params = new HashMap<>();
    params.put("Token", token);
    String url = ApiConfig.baseUrl + "/android/pushTagList";
    HttpUtil.post(url, params, new HttpCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        tagPushTags tags = JsonUtils.fromJson(response, tagPushTags.class);
        if (tags != null) {
          if (tags.TagList != null && tags.TagList.size() > 0) {
            // Copying into a HashSet drops duplicate tags, and clearAndAppendTags then replaces
            // the existing tags with this set. An empty or missing list leaves the current tags
            // untouched.
            HashSet<String> tagSet = new HashSet<>(tags.TagList);
            XGPushManager.clearAndAppendTags(AppContext.get(), "setTags", tagSet, null);
          }
        }
      }

      // Failures are ignored, so the device keeps its old tags.
      @Override
      public void onFailure(ApiResponse apiResponse, HttpResult httpResult) {
      }
    });
  }


  /**
   * 上报push统计数据
   *
   * @param action 为2时上报1，否则上报2
   */
  public static void reportPushStats(int action, String extra) {
    // Action 2 maps to 1, and every other value, such as 0 or 3, maps to 2.
    int act = action == 2 ? 1 : 2;
    if (!TextUtils.isEmpty(extra)) {
      LogUtil.log("tag", "push content==" + extra);
      Map<String, String> params = new HashMap<>();
      params.put("custom", extra);
      params.put("action", act + "");
      String url = ApiConfig.baseUrl + "/android/pushStats";
      // With a null callback the result is not checked.
      HttpUtil.post(url, params, null);
    }
  }
}
