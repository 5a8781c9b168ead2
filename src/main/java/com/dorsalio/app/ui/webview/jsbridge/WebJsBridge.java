/*
 * Exposes native operations to page JavaScript through methods annotated with
 * @JavascriptInterface. Each method reads its argument, usually by parsing obj.toString() as JSON.
 * Some methods return a value to the page at once. Others post the work to the main thread through
 * handler, where a private helper acts on viewWeb or its activity and later answers through the
 * JsCallback with a string such as "1" or {"result":0}. The methods share handler and viewWeb, the
 * static AppConfig.statusBarColor (written by several task entry points before they open screens)
 * and PrefsStore keys. Nearly every failure is caught and printed, so the page then gets no
 * callback or a default return value such as 0 or -1.
 */
package com.dorsalio.app.ui.webview.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import lib.common.core.event.EventCenter;
import lib.common.core.app.AppInfoUtil;
import lib.common.core.util.DensityUtils;
import lib.common.core.network.NetworkUtils;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.tjlib.base.AppContext;
import com.lingku.xuanshang.XSSDK;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.OneLoginData;
import com.dorsalio.app.model.tagGameTaskDetaileInfo;
import com.dorsalio.app.model.tagJsDialog;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.ui.SetActivity;
import com.dorsalio.app.ui.WebActivity;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.login.LoginManager;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.webview.AppListLoader;
import com.dorsalio.app.ui.webview.AppSetManager;
import com.dorsalio.app.ui.webview.ViewWeb;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.WebViewManager;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.ui.webview.onelogin.OneLoginAuthManager;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.DeviceInfoCollector;
import com.dorsalio.app.utils.OaidHelper;
import com.dorsalio.app.utils.WechatHelper;
import com.dorsalio.app.utils.TaskUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One instance serves one ViewWeb, and every operation goes through that view or its activity.
 * Methods that return int or String give the page an immediate answer. Void methods return before
 * the posted work has run.
 */
public class WebJsBridge {

    /**
     * WebView calls JavaScript interface methods on a background thread. Anything touching views,
     * dialogs or activities is therefore posted here rather than run inline.
     */
    private final Handler handler;
    private final ViewWeb viewWeb;

    public WebJsBridge(ViewWeb viewWeb) {
        this.viewWeb = viewWeb;
        // The handler is tied to the main looper explicitly, so the bridge may be constructed on
        // any thread and still deliver to the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void natNotificationSet(Object obj, JsCallback<String> callback) {
        // The argument is ignored. setNotification opens the system settings and leaves the
        // callback with viewWeb to be completed later.
        handler.post(() -> setNotification(callback));
    }

    @JavascriptInterface
    public void natNotificationState(Object obj, JsCallback<String> callback) {
        // Posts the check so the page gets {"result":1} or {"result":0} asynchronously through the
        // callback.
        handler.post(() -> notificationState(callback));
    }

    @JavascriptInterface
    public int natGetUsageStatus(Object obj) {
        try {
            boolean enabled = DensityUtils.hasUsagePermission(AppContext.get());
            if (enabled) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @JavascriptInterface
    public void natOneLogin(Object obj, JsCallback<String> callback) {
        // The raw argument is passed on unparsed; oneLogin converts it to OneLoginData on the main
        // thread.
        handler.post(() -> oneLogin(obj, callback));
    }

    @JavascriptInterface
    public int natOpenBrowser(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            // A missing url becomes the empty string and still goes through the resolve check.
            String url = jsonObject.optString("url", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager packageManager = viewWeb.getActivity().getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // Returns 0 when no activity matches or when parsing throws; in those cases nothing is
            // posted.
            if (list.size() > 0) {
                handler.post(() -> openUrl(url));
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @JavascriptInterface
    public void natOpenWebView(Object obj) {
        try {
            // Parsing happens before the post, so malformed input is caught here and no work is
            // queued. The parsed object is then handed to the main-thread lambda.
            JSONObject jsonObject = new JSONObject(obj.toString());
            handler.post(() -> {
                openWebView(jsonObject);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void natOpenXSSDK(Object obj, JsCallback<String> callback) {
        // The callback is not used; openXSSDK never answers the page.
        handler.post(() -> openXSSDK(obj));
    }

    @JavascriptInterface
    public void natPhoneCode(Object obj, JsCallback<String> callback) {
        handler.post(() -> {
            try {
                JSONObject object = new JSONObject(obj.toString());
                // A missing phone_number is passed on as the empty string; TaskUtils.sendPhoneCode
                // decides what to do with it and owns completing the callback.
                String phoneNumber = object.optString("phone_number", "");
                TaskUtils.sendPhoneCode(phoneNumber, callback);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void natPhoneLogin(Object obj, JsCallback<String> callback) {
        handler.post(() -> loginByPhone(obj, callback));
    }

    @JavascriptInterface
    public void natReqPhonePermission(Object data, JsCallback<String> callback) {
        // This one is not posted. Parsing and the request to viewWeb run on the calling thread,
        // and viewWeb is responsible for completing the callback.
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            viewWeb.requestPhonePermission(jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存网页图片
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natSaveWebPic(Object obj, JsCallback<String> callback) {
        // The callback is completed by viewWeb.savePicture only when a non-empty pic is supplied;
        // otherwise the page gets no reply.
        handler.post(() -> saveWebPic(obj, callback));
    }

    @JavascriptInterface
    public void onExitApp(Object obj) {
        // Sends event 19 synchronously from the calling thread with no payload; the argument is
        // ignored.
        EventCenter.getInstance().sendEvent(19, 0, 0, null);
    }

    /**
     * 获取应用信息
     *
     * @param obj data
     */
    @JavascriptInterface
    public String natAppInfo(Object obj) {
        // Builds the JSON on the calling thread. The package name comes from the hosting activity,
        // so the result describes this app.
        String pkg = viewWeb.getActivity().getPackageName();
        // This call sits outside the try. A null bean would only throw at the first put below,
        // which is caught, so the page would then get an empty "{}".
        AppInfoUtil.AppInfo bean = AppInfoUtil.getAppInfo(pkg);
        JSONObject json = new JSONObject();
        try {
            json.put("appName", bean.appName);
            json.put("appPkg", bean.packageName);
            json.put("versionStr", bean.versionName);
            json.put("versionInt", bean.versionCode);
            json.put("appChannel", AppConfig.channel);
            // sysInt is sent as a string while versionInt stays numeric; on an API 29 device
            // sysInt is "29".
            json.put("sysInt", String.valueOf(Build.VERSION.SDK_INT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 操作任务
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natTaskOperate(Object obj) {
        handler.post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                String appId = jsonObject.optString("appId", "");
                String apkUrl = jsonObject.optString("apkUrl", "");
                // Both identifiers are required. With either one empty the request is silently
                // dropped and nothing is reported back.
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apkUrl)) {
                    WebViewManager.getInstance().operateTask(appId, apkUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 查询任务信息
     *
     * @param obj data
     */
    @JavascriptInterface
    public int natGetTaskState(Object obj) {
        // Stays -1 when parsing fails or either field is empty. Otherwise the value comes straight
        // from WebViewManager.getTaskState.
        int state = -1;
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String appId = jsonObject.optString("appId", "");
            String apkUrl = jsonObject.optString("apkUrl", "");
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apkUrl)) {
                state = WebViewManager.getInstance().getTaskState(appId, apkUrl);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 停止任务
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natTaskStop(Object obj) {
        // stopTask clears pending messages and the task notice before it parses the argument.
        handler.post(() -> stopTask(obj));
    }

    /**
     * 增加下载任务
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natAddDownloadTask(Object obj) {
        // addDownloadTask deserialises the whole argument into tagGameTaskDetaileInfo on the main
        // thread.
        handler.post(() -> addDownloadTask(obj));
    }

    @JavascriptInterface
    public void natAppSet(Object obj, JsCallback<String> out) {
        handler.post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                // optInt without a fallback gives 0 for a missing type or set, and that 0 is
                // passed to AppSetManager as is.
                int type = jsonObject.optInt("type");
                int isSet = jsonObject.optInt("set");
                AppSetManager.setAppSet(type, isSet, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 是否允许长按图片
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natAllowLongClickPic(Object obj) {
        // allowLongClickPic defaults to allowing long clicks when the field is absent.
        handler.post(() -> allowLongClickPic(obj));
    }

    /**
     * 查询任务设置参数
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natGetAppSet(Object obj, JsCallback<String> out) {
        // Completed directly on the calling thread without posting; the argument is ignored.
        out.complete(AppSetManager.getAppSet());
    }

    /**
     * 自动下载任务
     *
     * @param obj data
     */
    @JavascriptInterface
    public int natTaskAutoDownload(Object obj) {
        // Runs synchronously. It only queues a download on Wi-Fi, and the return value tells the
        // page whether the automatic download should be treated as under way.
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String statusBarColor = jsonObject.optString("statusBarColor", "");
            // An empty colour resets the shared static to null, so a colour set by an earlier page
            // does not carry over to screens opened later.
            if (!TextUtils.isEmpty(statusBarColor)) {
                AppConfig.statusBarColor = statusBarColor;
            } else {
                AppConfig.statusBarColor = null;
            }
            String idTask = jsonObject.optString("IDTask", "");
            String urlDownload = jsonObject.optString("UrlDownload", "");
            String credential = jsonObject.optString("CredentialID", "");
            // On any network other than Wi-Fi nothing is queued and the method returns 0.
            if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) {
                // CredentialID is used as the package name here, the same field natAppIsInstall
                // reads as a package name. The loader is keyed by urlDownload in the calls that
                // follow.
                AppLoader.addTask(new DownloadTask(urlDownload).setId(idTask).setPackageName(credential));
                AppLoader.start(urlDownload); //wifi情况下-先下载
                int downState = AppLoader.getStatus(urlDownload);
                // Returns 1 only when the wifiAutoDown preference is true and the status is
                // neither 6 nor 8. For example, status 6 yields 0 even though the task was added
                // and started just above.
                if (PrefsStore.getInstance().getBoolean("wifiAutoDown", false)
                        && downState != 6
                        && downState != 8) {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取应用列表
     *
     * @param data data
     */
    @JavascriptInterface
    public void natApps(Object data, JsCallback<String> out) {
        try {
            // The loader is created on the calling thread with the hosting activity, and
            // AppListLoader completes out itself.
            new AppListLoader(viewWeb.getActivity(), out).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到设置界面
     *
     * @param data data
     */
    @JavascriptInterface
    public void natJumpSet(Object data) {
        handler.post(() -> jumpSet(data));
    }

    /**
     * Runs synchronously on the calling thread and expects a JSON array of objects rather than an
     * object.
     */
    @JavascriptInterface
    public void natAppIsInstall(Object data, JsCallback<String> callback) {
        try {
            JSONArray array = new JSONArray(data.toString());
            int len = array.length();
            JSONArray arrayJson = new JSONArray();
            JSONObject itemObj;
            for (int i = 0; i < len; i++) {
                itemObj = array.getJSONObject(i);
                // CredentialID holds a package name. Elements without it are echoed back
                // unchanged, with no installed field.
                String pkgName = itemObj.optString("CredentialID", "");
                if (!TextUtils.isEmpty(pkgName)) {
                    // 1 means installed and 2 means not. For example, [{"CredentialID":"a.b"},{}]
                    // comes back as [{"CredentialID":"a.b","installed":1},{}] when a.b is present.
                    itemObj.put("installed", AppInfoUtil.isInstalled(pkgName) ? 1 : 2);
                }
                arrayJson.put(itemObj);
            }
            // If any element is not an object, getJSONObject throws before this line and the
            // callback is never completed.
            callback.complete(arrayJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转应用任务详情
     *
     * @param data data
     */
    @JavascriptInterface
    public void natJumpAppTaskDetail(Object data, JsCallback<String> callback) {
        // jumpAppTaskDetail validates the fields on the main thread and shows a toast, rather than
        // replying, when they are missing.
        handler.post(() -> jumpAppTaskDetail(data, callback));
    }

    /**
     * 跳转图片任务详情
     *
     * @param data data
     */
    @JavascriptInterface
    public void natJumpPicTaskDetail(Object data, JsCallback<String> callback) {
        // jumpPicTaskDetail needs three fields, against the two needed for app tasks.
        handler.post(() -> jumpPicTaskDetail(data, callback));
    }

    /**
     * 执行版本更新
     *
     * @param data data
     */
    @JavascriptInterface
    public void onVersionUpdate(Object data) {
        // versionUpdate does nothing when the argument fails to deserialise.
        handler.post(() -> versionUpdate(data));
    }

    /**
     * 退出
     */
    @JavascriptInterface
    public void onExit(Object obj) {
        // Posted, unlike natExitWebView, which calls exit directly from the calling thread.
        handler.post(() -> exit());
    }

    /**
     * 调用分享回调
     *
     * @param data data
     */
    @JavascriptInterface
    public void onShare(Object data, JsCallback<String> callback) {
        // The argument string is forwarded unchanged to the activity's callJs together with the
        // callback.
        handler.post(() -> share(data, callback));
    }

    /**
     * 微信授权登录, 返回 code
     *
     * @param data
     */
    @JavascriptInterface
    public void onWechatAuth(Object data, JsCallback<String> callback) {
        handler.post(() -> {
            // The argument is ignored; only the callback is needed to return the authorisation
            // result.
            wechatAuth(callback);
        });
    }

    /**
     * QQ分享
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natShareSysQQ(Object obj, JsCallback<String> out) {
        // Behaves exactly like onShare: the raw argument and callback go to callJs.
        handler.post(() -> shareToQQ(obj, out));
    }

    /**
     * 显示进度弹窗
     *
     * @param data
     */
    @JavascriptInterface
    public void onShowLoading(Object data) {
        // showLoading falls back to blocking touches and allowing back when fields are missing or
        // unparsable.
        handler.post(() -> showLoading(data));
    }

    /**
     * 隐藏进度弹窗
     *
     * @param obj
     */
    @JavascriptInterface
    public void onHideLoading(Object obj) {
        // The argument is ignored.
        handler.post(() -> hideLoading());
    }

    /**
     * 自由设置状态栏的颜色, 值为 #FFFF5C00 此类型
     *
     * @param data
     */
    @JavascriptInterface
    public void onSetStatusBarColor(Object data) {
        // Accepts any format Color.parseColor understands; a string it rejects leaves the bar
        // unchanged.
        handler.post(() -> setStatusBarColor(data));
    }

    /**
     * 微信登录
     *
     * @param data
     * @param out
     */
    @JavascriptInterface
    public void natWechatLogin(Object data, JsCallback<String> out) {
        // The argument is ignored. Login parameters come from WechatHelper, and LoginManager
        // completes out.
        handler.post(() -> wechatLogin(out));
    }

    /**
     * 显示弹框
     *
     * @param data js 回调 返回的数据格式
     * @param callback 回调
     */
    @JavascriptInterface
    public void onShowDialog(Object data, JsCallback<String> callback) {
        // The page gets "1" for the left button and "0" for the right or single button. Dismissing
        // with back sends no reply.
        handler.post(() -> showDialog(data, callback));
    }

    /**
     * 显示toast
     *
     * @param data 提示内容和时间
     */
    @JavascriptInterface
    public void onShowToast(Object data) {
        handler.post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                String msg = jsonObject.optString("msg");
                int time = jsonObject.optInt("time");
                // An empty or missing msg shows nothing. A missing time is passed to ToastHelper
                // as 0.
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.getInstance().showToast(msg, time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public int onTextCopy(Object data) {
        // Runs on the calling thread and returns 1 when non-empty text was placed on the
        // clipboard, otherwise 0.
        return copyText(data.toString());
    }

    /**
     * 打开QQ
     *
     * @param data 参数
     * @param callback  返回值
     */
    @JavascriptInterface
    public void onOpenQQ(Object data, JsCallback<String> callback) {
        // The reply reports only whether the package is installed, not whether the url opened.
        handler.post(() -> openQQ(callback, data));
    }

    /**
     * 打开微信
     * 返回值
     * 是否打开成功 1 成功 0 失败
     *
     * @param obj      参数
     * @param callBack 回调
     */
    @JavascriptInterface
    public void onOpenWechat(Object obj, JsCallback<String> callBack) {
        // Replies "1" before the launch is attempted, and "0" when the package is absent.
        handler.post(() -> openWechat(callBack));
    }

    /**
     * 是否支持X5
     *
     * @param obj
     * @param callback
     */
    @JavascriptInterface
    public void onIsX5(Object obj, JsCallback<String> callback) {
        // The answer is "1" or "0" depending on viewWeb.hasX5Extension, delivered asynchronously.
        handler.post(() -> checkX5(callback));
    }

    @JavascriptInterface
    public void natExitWebView(Object data) {
        // Calls exit from the calling thread instead of posting it, unlike onExit.
        exit();
    }

    /**
     * 视频广告, 空实现
     *
     * @param data 参数
     * @param callback  返回
     */
    @JavascriptInterface
    public void natShowVideoAD(Object data, JsCallback<String> callback) {
    }

    /**
     * 获取配置
     *
     * @param obj
     */
    @JavascriptInterface
    public String onGetConfig(Object obj) {
        // Keys are namespaced with the "web_" prefix, shared with onSetConfig, so the page cannot
        // read other preferences. Missing keys, empty keys and malformed JSON all return "".
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String key = jsonObject.optString("key");
            if (!TextUtils.isEmpty(key)) {
                // This read is synchronous while onSetConfig posts its write. A get issued right
                // after a set can therefore still see the old value.
                value = PrefsStore.getInstance().getString("web_" + key, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 设置配置
     */
    @JavascriptInterface
    public void onSetConfig(Object obj) {
        handler.post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                String key = jsonObject.optString("key");
                String value = jsonObject.optString("value");
                // An empty value is rejected, so a stored entry cannot be blanked through this
                // method.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    PrefsStore.getInstance().putString("web_" + key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 在web恢复显示时调用
     *
     * @param obj
     */
    @JavascriptInterface
    public void onRestoreSuccess(Object obj) {
        handler.post(() -> {
            try {
                // Posts event 10 from the main thread with no payload.
                EventCenter.getInstance().sendEvent(10, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 重新加载页面
     *
     * @param data data
     */
    @JavascriptInterface
    public void onWebReload(Object data) {
        handler.post(viewWeb::reloadPage);
    }

    /**
     * 获取剪贴板文本
     *
     * @param obj json
     */
    @JavascriptInterface
    public String natGetClipboardText(Object obj) {
        // The clipboard is read on the calling thread before the argument is parsed.
        String text = DensityUtils.getClipboardText(viewWeb.getContext());
        try {
            String filterStr = new JSONObject(obj.toString()).optString("filter", "");
            // Filtering only applies when both strings are non-empty. With clipboard "code 123"
            // and filter "code" the full text is returned; with filter "xyz" the result is "".
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(filterStr)) {
                if (text.contains(filterStr)) { //includes
                    return text;
                }
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no filter, no text or the JSON fails to parse, so the unfiltered
        // clipboard text is returned.
        return text;
    }

    @JavascriptInterface
    public String okzChannel(Object data) {
        // Returns the same static channel that natAppInfo reports as appChannel; the argument is
        // ignored.
        return AppConfig.channel;
    }

    /**
     * 清除缓存
     *
     * @param data
     */
    @JavascriptInterface
    public void natClearWebCache(Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because clearing the cache works on the WebView, which must be done from
                // the main thread.
                viewWeb.clearCacheQuietly();
            }
        });
    }

    /**
     * 获取设备信息
     *
     * @param data
     */
    @JavascriptInterface
    public void natDeviceInfo2(Object data, JsCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only isEncrypt equal to 1 enables encryption; any other value, or a missing
                    // field, collects in plain form.
                    int isEncrypt = new JSONObject(data.toString()).optInt("isEncrypt", 0);
                    boolean encrypt = isEncrypt == 1;
                    DeviceInfoCollector collector = new DeviceInfoCollector(viewWeb.getActivity(), new DeviceInfoCollector.DeviceInfoListener() {
                        @Override
                        public void onDeviceInfo(int result, String deviceInfo) {
                            // JSONObject.quote escapes deviceInfo into a valid JSON string, while
                            // result is inserted as a bare number, for example
                            // {"result":1,"deviceInfo":"..."}.
                            String info = "{\"result\":" + result + ",\"deviceInfo\":" + JSONObject.quote(deviceInfo) + "}";
                            callback.complete(info);
                            LogUtil.log("tag", "device info:" + info);
                        }
                    });
                    collector.startCollect(encrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 登出
     *
     * @param data
     */
    @JavascriptInterface
    public void natLoginout(Object data) {
        // Stores an empty string under user_id_new rather than removing the key, and runs on the
        // calling thread. No other login state is touched here.
        PrefsStore.getInstance().putString("user_id_new", "");
    }

    private void checkX5(JsCallback<String> callback) {
        try {
            if (viewWeb.hasX5Extension()) {
                // The X5 check result is turned into the string reply the page expects.
                callback.complete("1");
            } else {
                callback.complete("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToQQ(Object obj, JsCallback<String> out) {
        // Identical to share: the raw argument is forwarded without parsing.
        viewWeb.getActivity().callJs(obj.toString(), out);
    }

    private void share(Object data, JsCallback<String> out) {
        viewWeb.getActivity().callJs(data.toString(), out);
    }

    private void exit() {
        // The activity's exitApp decides how far the exit goes; this bridge only forwards the
        // request.
        viewWeb.getActivity().exitApp();
    }

    private void versionUpdate(Object data) {
        // A null result from fromJson means malformed or empty input, and in that case no dialog
        // is shown.
        tagLoginInfor.tagUpdate update = JsonUtils.fromJson(data.toString(), tagLoginInfor.tagUpdate.class);
        if (update != null) {
            // The fixed 3 is passed through as the mode argument of showUpdateDialog.
            viewWeb.getActivity().showUpdateDialog(update, 3);
        }
    }

    private void jumpAppTaskDetail(Object data, JsCallback<String> callback) {
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            String statusBarColor = jsonObject.optString("statusBarColor", "");
            // The shared status-bar colour is written before validation, so even a request
            // rejected below changes it.
            if (!TextUtils.isEmpty(statusBarColor)) {
                AppConfig.statusBarColor = statusBarColor;
            } else {
                AppConfig.statusBarColor = null;
            }
            String taskId = jsonObject.optString("IDTask", "");
            int taskType = jsonObject.optInt("ForAppTaskType", 0);
            // ForAppTaskType defaults to 0 when absent, and 0 is treated as invalid together with
            // an empty IDTask.
            if (TextUtils.isEmpty(taskId) || taskType == 0) {
                ToastHelper.getInstance().showToast("数据错误", Toast.LENGTH_SHORT);
                return;
            }
            // WebBridge opens the detail screen and owns completing the callback.
            WebBridge.getInstance().jumpAppTaskDetail(viewWeb.getActivity(), taskId, taskType, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpPicTaskDetail(Object data, JsCallback<String> callback) {
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            String statusBarColor = jsonObject.optString("statusBarColor", "");
            // Written before validation, as in jumpAppTaskDetail.
            if (!TextUtils.isEmpty(statusBarColor)) {
                AppConfig.statusBarColor = statusBarColor;
            } else {
                AppConfig.statusBarColor = null;
            }
            String idTask = jsonObject.optString("IDTask", "");
            String idjt = jsonObject.optString("IDJT", "");
            int jtType = jsonObject.optInt("JTType", 0);
            // All three identifiers must be present, and JTType must be non-zero.
            if (TextUtils.isEmpty(idTask) || TextUtils.isEmpty(idjt) || jtType == 0) {
                ToastHelper.getInstance().showToast("数据错误", Toast.LENGTH_SHORT);
                return;
            }
            WebBridge.getInstance().jumpPicTaskDetail(viewWeb.getActivity(), idTask, idjt, jtType, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQQ(JsCallback<String> callback, Object data) {
        if (AppInfoUtil.isInstalled("com.tencent.mobileqq")) {
            // "1" is sent before the url is opened. A url no activity can handle throws inside the
            // try and is only printed, so the reply is unchanged.
            callback.complete("1");
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                String url = jsonObject.optString("url");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                viewWeb.getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callback.complete("0");
        }
    }

    private void openWechat(JsCallback<String> callBack) {
        if (AppInfoUtil.isInstalled("com.tencent.mm")) {
            // The reply reflects installation only and is sent before the launch.
            callBack.complete("1");
            AppInfoUtil.launchApp(viewWeb.getActivity(), "com.tencent.mm");
        } else {
            callBack.complete("0");
        }
    }

    private int copyText(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String text = object.optString("text");
            // Empty text returns 0 without touching the clipboard. "url" is just the clip label
            // and not part of the copied content.
            if (!TextUtils.isEmpty(text)) {
                ClipboardManager cmb = (ClipboardManager) viewWeb.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("url", text);
                cmb.setPrimaryClip(cd);
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void setStatusBarColor(Object data) {
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            String color = jsonObject.optString("color", "");
            if (!TextUtils.isEmpty(color)) {
                // Color.parseColor throws for strings it does not recognise, such as "red5". The
                // catch below then leaves the current colour in place.
                viewWeb.getActivity().setStatusBarColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        viewWeb.getActivity().hideLoadingView();
    }

    private void showLoading(Object data) {
        try {
            // Defaults block touches on the page and leave back navigation free.
            boolean touch = true;
            boolean back = false;
            // The inner try lets malformed input fall back to the defaults and still show the
            // view. For example, {"interceptBack":1} gives touch true and back true.
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                int isTouch = jsonObject.optInt("interceptPage", 1);
                touch = isTouch == 1;
                int isBack = jsonObject.optInt("interceptBack", 0);
                back = isBack == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewWeb.getActivity().showLoadingView(touch, back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(Object data, JsCallback<String> callback) {
        showJsDialog(data.toString(), callback);
    }

    private void addDownloadTask(Object data) {
        // The whole argument is deserialised into the task model. Null means nothing usable, so
        // nothing happens.
        tagGameTaskDetaileInfo info = JsonUtils.fromJson(data.toString(), tagGameTaskDetaileInfo.class);
        if (info == null) {
            return;
        }
        // The notice is shown whenever a name is present, even when the task itself is not added
        // below.
        if (!TextUtils.isEmpty(info.appName)) {
            TaskUtils.showTaskNotice(viewWeb.getActivity(), 1, info.appName, info.appIcon);
        }
        // All three of appId, apkUrl and appPackage are required before WebViewManager receives
        // the task.
        if (!TextUtils.isEmpty(info.appId) && !TextUtils.isEmpty(info.apkUrl)
                && !TextUtils.isEmpty(info.appPackage)) {
            WebViewManager.getInstance().addTask(viewWeb, info);
        }
    }

    private void allowLongClickPic(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            // Only 1, or a missing field, enables long clicks; any other number disables them.
            // Malformed JSON leaves the current setting untouched.
            int allow = jsonObject.optInt("allow", 1);
            viewWeb.setLongClickEnabled(allow == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查使用权限, showGuide 为 1 时弹出引导窗
     *
     * @param obj data
     */
    @JavascriptInterface
    public void natUsagePermission(Object obj, JsCallback<String> callback) {
        // Posted because showing the guide or storing the callback touches the view.
        handler.post(() -> {
            usagePermission(obj, callback);
        });
    }

    private void usagePermission(Object obj, JsCallback<String> callback) {
        int showGuide = 0;
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            // Parsing failures leave showGuide at 0, which takes the branch that only stores the
            // callback.
            showGuide = jsonObject.optInt("showGuide", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showGuide == 1) {
            // With showGuide set to 1, viewWeb shows the authorisation guide and is expected to
            // complete the callback from there.
            viewWeb.requestAuth(callback);
        } else {
            // Otherwise the callback is kept by viewWeb for a later notification, and no screen is
            // opened here.
            viewWeb.setNotifyCallback(callback);
        }
    }

    private void jumpSet(Object obj) {
        try {
            Bundle bundle = new Bundle();
            // The raw argument string is handed to SetActivity unparsed, under the "data" extra.
            bundle.putString("data", obj.toString());
            ActivityUtils.startActivity(viewWeb.getActivity(), SetActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信登录
     *
     * @param callback
     */
    private void wechatLogin(JsCallback<String> callback) {
        WechatHelper.getInstance().login(viewWeb.getActivity(), new WechatHelper.Listener() {
            @Override
            public void onError(int code, String msg) {
                // On error the reply is assembled by string concatenation as
                // {"result":code,"err_msg":"msg"}.
                callback.complete("{\"result\":" + code + ",\"err_msg\":\"" + msg + "\"}");
            }

            @Override
            public void onSuccess(WechatHelper.Result response) {
                // On success only the token is passed on, and LoginManager completes the page's
                // callback.
                LoginManager.getInstance().wechatLogin(viewWeb.getActivity(), response.token, callback);
            }
        });
    }

    /**
     * 微信授权
     *
     * @param callback
     */
    private void wechatAuth(JsCallback<String> callback) {
        try {
            WechatHelper.getInstance().authorize(viewWeb.getActivity(), new WechatHelper.Listener() {
                @Override
                public void onError(int code, String msg) {
                    JSONObject json = new JSONObject();
                    try {
                        // On error the message text is placed under "code", so the page tells the
                        // outcomes apart by result.
                        json.put("result", code);
                        json.put("code", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.complete(json.toString());
                }

                @Override
                public void onSuccess(WechatHelper.Result response) {
                    JSONObject json = new JSONObject();
                    try {
                        // Success always reports result 1 together with the authorisation code.
                        json.put("result", 1);
                        json.put("code", response.code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.complete(json.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openXSSDK(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String mtId = jsonObject.optString("mtId", "");
            String mtKey = jsonObject.optString("mtKey", "");
            String pageRouter = jsonObject.optString("pageRouter", "");
            // mtId and mtKey are both mandatory; pageRouter may be empty.
            if (TextUtils.isEmpty(mtId) || TextUtils.isEmpty(mtKey)) {
                ToastHelper.getInstance().showToast("mtId 和 mtKey 不能为空", Toast.LENGTH_LONG);
                return;
            }
            // Initialisation uses the logged-in user id from AppConfig.loginInfo and must happen
            // before any XSSDK.show call below.
            XSSDK.init(mtId, mtKey, AppConfig.loginInfo.userId);
            // On API 29 and above the identifier is requested first, and show runs from the
            // callback. Older versions show immediately with an empty identifier.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The type passed to OaidHelper comes from preferences and defaults to 2.
                int countryType = PrefsStore.getInstance().getInt("oaidGetSdkType", 2);
                OaidHelper helper = new OaidHelper(AppContext.get(), countryType);
                helper.requestOaid(new OaidHelper.OaidCallback() {
                    @Override
                    public void onFailure(int result, String msg) {
                      // A failed request still opens the page, with an empty identifier.
                      XSSDK.show(viewWeb.getActivity(), "", pageRouter);
                    }

                    @Override
                    public void onSuccess(String oaid, String vaid, String aaid) {
                        if (!TextUtils.isEmpty(oaid) && oaid.contains("|||")) {
                            // The separator is escaped because split takes a regular expression.
                            // "abc|||def" yields "abc" as the identifier passed to show.
                            String[] oaids = oaid.split("\\|\\|\\|");
                            XSSDK.show(viewWeb.getActivity(),  oaids[0], pageRouter);
                        } else {
                            XSSDK.show(viewWeb.getActivity(), oaid, pageRouter);
                        }
                    }
                });
            } else {
                XSSDK.show(viewWeb.getActivity(), "", pageRouter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginByPhone(Object obj, JsCallback<String> out) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String phoneNumber = jsonObject.optString("phone_number", "");
            String verifyCode = jsonObject.optString("verify_code", "");
            // Both the phone number and the verification code are required; otherwise a toast is
            // shown and the page gets no reply.
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode)) {
                LoginManager.getInstance().phoneLogin(viewWeb.getActivity(), phoneNumber, verifyCode, out);
            } else {
                ToastHelper.getInstance().showToast("数据错误", Toast.LENGTH_SHORT);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void saveWebPic(Object obj, JsCallback<String> callback) {
        try {
            String pic = new JSONObject(obj.toString()).optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                // viewWeb.savePicture completes the callback. An empty pic returns without any
                // reply.
                viewWeb.savePicture(pic, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String url) {
        // Reached only after natOpenBrowser has confirmed that some activity resolves this url.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        viewWeb.getActivity().startActivity(intent);
    }

    private void openWebView(JSONObject jsonObject) {
        try {
            String url = jsonObject.optString("url");
            String title = jsonObject.optString("title");
            int showNav = jsonObject.optInt("showNav", 1);
            int backMode = jsonObject.optInt("backMode", 0);
            // This reads "statusbarColor" with a lowercase b, unlike the "statusBarColor" key read
            // by the task methods.
            String statusBarColor = jsonObject.optString("statusbarColor", "");
            // The shared static is cleared, and the colour travels to the new screen as an
            // explicit argument instead.
            AppConfig.statusBarColor = null; //清除之前留下的值
            // showNav defaults to 1 and backMode to 0 when absent, and the fixed 0 is passed
            // through unchanged.
            WebActivity.openWithStatusBar(viewWeb.getActivity(), title, url, showNav, backMode, 0, statusBarColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void oneLogin(Object obj, JsCallback<String> callback) {
        try {
            OneLoginData oneLoginData = JsonUtils.fromJson(new JSONObject(obj.toString()), OneLoginData.class);
            // The view's current height is passed along with the parsed data, and
            // OneLoginAuthManager completes the callback.
            OneLoginAuthManager.getInstance().start(viewWeb.getHeight(), viewWeb.getActivity(), oneLoginData, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notificationState(JsCallback<String> callback) {
        try {
            // The application context is used, so the check reflects the app's notification
            // setting rather than anything specific to this activity.
            NotificationManagerCompat manager = NotificationManagerCompat.from(viewWeb.getActivity().getApplicationContext());
            boolean notify = manager.areNotificationsEnabled();
            String result;
            if (notify) {
                result = "{\"result\":1}";
            } else {
                result = "{\"result\":0}";
            }
            callback.complete(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setNotification(JsCallback<String> callback) {
        try {
            // Settings are opened first, and then the callback is handed to viewWeb, which
            // completes it later.
            DensityUtils.openNotificationSettings(AppContext.get());
            viewWeb.setCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTask(Object obj) {
        try {
            // Pending messages with what 55555 and the task notice are cleared before parsing, so
            // they go away even when the input is malformed or the ids are missing.
            EventCenter.getInstance().removeMessages(55555);
            TaskUtils.clearTaskNotice(viewWeb.getActivity());
            JSONObject jsonObject = new JSONObject(obj.toString());
            String appId = jsonObject.optString("appId", "");
            String apkUrl = jsonObject.optString("apkUrl", "");
            // The task itself is stopped only when both identifiers are present.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apkUrl)) {
                WebViewManager.getInstance().stopTask(appId, apkUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showJsDialog(String data, JsCallback<String> callback) {
        try {
            // Only JSONException is caught here, so other runtime exceptions raised while building
            // the dialog are not handled in this method.
            tagJsDialog dialogInfo = JsonUtils.fromJson(new JSONObject(data), tagJsDialog.class);
            if (dialogInfo != null) {
                DialogHelper dialog = new DialogHelper(viewWeb.getActivity());
                dialog.create(dialogInfo.type, new DialogCallback() {
                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        callback.complete("0");
                    }

                    @Override
                    public void onBack() {
                        // Back dismisses only when backEnable is 1 and never completes the
                        // callback, so the page waits with no answer.
                        if (dialogInfo.backEnable == 1) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onButtonClick() {
                        dialog.dismiss();
                        callback.complete("0");
                    }

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                        // The left button is the only choice that replies "1"; both the right
                        // button and the single button reply "0".
                        callback.complete("1");
                    }
                });
                // Back cancels only when backEnable is 1, and touches outside never dismiss, so
                // every reply comes from a button.
                dialog.setCancelable(dialogInfo.backEnable == 1);
                dialog.setCanceledOnTouchOutside(false);
                if (dialogInfo.title != null) {
                    // A textType of 0 renders plain text and any other value renders HTML.
                    // Likewise a gravity of 1 aligns to the start and any other value centres.
                    if (dialogInfo.title.textType == 0) {
                        dialog.setTitle(dialogInfo.title.text);
                    } else {
                        dialog.setTitleHtml(dialogInfo.title.text);
                    }
                    if (dialogInfo.title.gravity == 1) {
                        dialog.setTitleGravity(Gravity.START);
                    } else {
                        dialog.setTitleGravity(Gravity.CENTER);
                    }
                } else {
                    // A missing title or content is set to an empty string rather than left with
                    // layout text.
                    dialog.setTitle("");
                }
                if (dialogInfo.content != null) {
                    if (dialogInfo.content.textType == 0) {
                        dialog.setContentText(dialogInfo.content.text);
                    } else {
                        dialog.setContentHtml(dialogInfo.content.text);
                    }
                    if (dialogInfo.content.gravity == 1) {
                        dialog.setContentGravity(Gravity.START);
                    } else {
                        dialog.setContentGravity(Gravity.CENTER);
                    }
                } else {
                    dialog.setContentText("");
                }
                // A missing button object or a colour that does not parse keeps the layout's own.
                if (dialogInfo.type == 1 && dialogInfo.oneBtn != null) {
                    dialog.setButtonText(dialogInfo.oneBtn.btnText);
                    if (TaskUtils.parseColor(dialogInfo.oneBtn.btnTextColor) != 0) {
                        dialog.setButtonTextColor(TaskUtils.parseColor(dialogInfo.oneBtn.btnTextColor));
                    }
                } else if (dialogInfo.type == 2 && dialogInfo.leftBtn != null && dialogInfo.rightBtn != null) {
                    dialog.setLeftButtonText(dialogInfo.leftBtn.btnText);
                    if (TaskUtils.parseColor(dialogInfo.leftBtn.btnTextColor) != 0) {
                        dialog.setLeftButtonTextColor(TaskUtils.parseColor(dialogInfo.leftBtn.btnTextColor));
                    }
                    dialog.setRightButtonText(dialogInfo.rightBtn.btnText);
                    if (TaskUtils.parseColor(dialogInfo.rightBtn.btnTextColor) != 0) {
                        dialog.setRightButtonTextColor(TaskUtils.parseColor(dialogInfo.rightBtn.btnTextColor));
                    }
                }
                // The dialog is shown only after every text, gravity and colour has been applied.
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
