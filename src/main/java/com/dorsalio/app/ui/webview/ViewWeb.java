/*
 * Wraps a DWebView in a layout that also holds an error panel with a refresh button, and links the
 * page to its hosting BaseActivity. init inflates the layout and sets up WebView settings, page
 * and chrome clients, download and long-press handling, and two JavaScript bridges: a WebJsBridge
 * object and the "partyMethod" interface. The activity field is set only in loadUrl, so the
 * callbacks that use it depend on that call having come first. Helpers for files, auth, native
 * pages, long press, images and geolocation are created on first need. onResume lets each of them
 * claim the resume in a fixed order before the page is told "wapAppResume".
 */
package com.dorsalio.app.ui.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.util.LogUtil;
import app.net.request.ApiResponse;
import lib.common.core.util.DensityUtils;

import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.base.ZhuanApplication;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.helper.AppLauncher;
import com.dorsalio.app.ui.helper.ImageSaver;
import com.dorsalio.app.ui.helper.PermissionHelper;
import com.dorsalio.app.ui.webview.dsbridge.DWebView;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;
import com.dorsalio.app.utils.GeoPermissionHelper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Locale;

import org.json.JSONObject;

/**
 *  H5+jsBridge 封装webview，给activity和dialog提供使用，
 *  并且结合JsbBridge进行业务处理
 */
public class ViewWeb extends RelativeLayout {
    private DWebView webView;

    private WebViewFileChooser fileChooser;
    private AuthHandler authHandler;
    private NativePageHandler nativePageHandler;
    private BaseActivity activity;
    private LongPressMenu longPressMenu;
    private ImageSaver imageSaver;
    private WebJsBridge jsHandler;
    private GeoPermissionHelper geoPermission;
    // 回调通知开关状态给H5
    private JsCallback<String> callback;
    private LinearLayout reloadLayout;

    /**
     * Set by loadUrl; modes 1 and 3 skip the activity's network loading bar, every other value
     * shows and updates it.
     */
    private int openMode;
    /**
     * Set by onReceivedError and read in onPageFinished to choose between the error panel and the
     * page; only the refresh button clears it.
     */
    private boolean hasError;
    private boolean inDialog;
    private boolean longClickEnabled;
    /**
     * Armed by setCallback and cleared once sendNotificationStatus has replied, so each callback
     * gets one answer.
     */
    private boolean callbackPending;
    /**
     * Text of the latest load error, sent as the raw response when the failure is reported.
     */
    private String errorMessage;


    public ViewWeb(Context context) {
        this(context, null);
    }

    public ViewWeb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init(final Context context) {
        longClickEnabled = false;
        // Inflates into this layout, so the findViewById calls that follow find the child views.
        View.inflate(context, R.layout.view_web, this);
        webView = findViewById(R.id.webView);
        // 找到出错刷新界面，监听点击刷新后重新加载
        TextView refreshBt = findViewById(R.id.refresh);
        reloadLayout = findViewById(R.id.web_reload);
        refreshBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasError is cleared before reloading so the next onPageFinished shows the page
                // again unless a new error arrives during the reload.
                hasError = false;
                reloadLayout.setVisibility(INVISIBLE);
                webView.reload();
            }
        });

        // The bridge is created before setupWebView, which registers it with the WebView.
        jsHandler = new WebJsBridge(this);
        setupWebView();
    }


    private boolean hasCallbackPending() {
        return callbackPending && callback != null;
    }

    private void sendNotificationStatus() {
        // Only answers when a callback was armed; the flag is cleared before completing, so a
        // second onResume does not send the status again.
        if (!callbackPending || callback == null) {
            return;
        }
        callbackPending = false;
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity.getApplicationContext());
        boolean enabled = manager.areNotificationsEnabled();
        // Replies {"result":1} when the app's notifications are enabled and {"result":0}
        // otherwise.
        if (enabled) {
            callback.complete("{\"result\":1}");
        }
        else {
            callback.complete("{\"result\":0}");
        }
    }

    private void adjustRefreshLayout() {
        // In a dialog the panel is centred with zero margins and the refresh button is hidden,
        // leaving the error state shown without a reload action.
        if (inDialog) {
            LayoutParams params = (LayoutParams) reloadLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.addRule(CENTER_IN_PARENT);
            findViewById(R.id.refresh).setVisibility(GONE);
        }
    }

    public boolean isInitialized() {
        return webView != null ? webView.initialized : false;
    }

    void setupWebView() {
        DWebView.setWebContentsDebuggingEnabled(true);
        // 设置js与原生交互的方法
        webView.addJavascriptObject(jsHandler, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);

        //在UA中加入okzhuanApp字符串
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+";dorsalioApp");
        LogUtil.log("tag","UA:"+webView.getSettings().getUserAgentString());

        // Mixed-content mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setClientListener();
        setChromeClient();
        setDownloadListener();

        webView.getView().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When disabled, returning false leaves the long press to the WebView's default
                // handling. When enabled, the menu is built on first use and its result decides
                // whether the press is consumed.
                if (longClickEnabled) {
                    if (longPressMenu == null) {
                        longPressMenu = new LongPressMenu(ViewWeb.this);
                    }
                    WebView.HitTestResult result = webView.getHitTestResult();
                    return longPressMenu.handleLongPress(result);
                }
                return false;
            }
        });
        // H5通过 window.partyMethod 调用下面的原生方法
        webView.addJavascriptInterface(new JsInterface(), "partyMethod");

    }

    /**
     * Methods here are called from page script through window.partyMethod; each uses the activity
     * field set by loadUrl.
     */
    class JsInterface {

        @JavascriptInterface
        public void exit() {
            activity.exitApp();
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            // Any failure to start the viewer, such as a URL with no handling app, is caught and
            // only printed.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 0 未安装， 1 已安装
         */
        @JavascriptInterface
        public int isInstall(String packageName) {
            // Maps the boolean to 1 or 0 so the page receives a plain number.
            boolean installed = AppLauncher.isAppInstalled(activity.getApplication(), packageName);
            if (installed) {
                return 1;
            } else {
                return 0;
            }
        }

        @JavascriptInterface
        public int openWechatScan() {
            return AppLauncher.openWeChatScanner(activity.getApplicationContext());
        }

        @JavascriptInterface
        public void openApp(String packageName) {
            AppLauncher.launchApp(activity, packageName);
        }

        @JavascriptInterface
        public void savePic(final String url) {
            // The ImageSaver is shared with savePicture, so a callback set there is the one that
            // hears this save.
            if (imageSaver == null) {
                imageSaver = new ImageSaver(activity.getApplication());
            }
            // Both storage permissions are asked together under request code 120. Only when they
            // are granted is the image at url loaded; a denial shows a toast instead.
            PermissionHelper.requestPermissions(activity,
                    120,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            imageSaver.loadImage(url);
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(activity.getApplicationContext(), "无存储权限，无法保存图片到相册", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    public boolean hasNoError() {
        return !hasError;
    }


    public boolean isAuthPending() {
        // False when no auth was ever requested, since the handler does not exist yet.
        if (authHandler != null) {
            return authHandler.isPending();
        }
        return false;
    }

    public boolean hasX5Extension() {
        return webView != null && webView.getX5WebViewExtension() != null;
    }

    /**
     * 由外部WebActivity或WebDialog调用，加载URL
     */
    public void loadUrl(BaseActivity activity, String url, int openMode) {
        // openMode and activity are stored before loading starts, because the client callbacks
        // read both.
        this.openMode = openMode;

        this.activity = activity;
        if (openMode != 1 && openMode != 3) {
            activity.showNetLoadingWithoutAnim();
        }

        LogUtil.log("tag","loadUrl=="+url);
        // The given url is combined with ApiConfig.baseUrl by DensityUtils.buildUrl before
        // loading.
        webView.loadUrl(DensityUtils.buildUrl(ApiConfig.baseUrl, url));
    }

    public void setCallback(JsCallback<String> callback) {
        // Arms a one-time notification-status reply that the next onResume delivers.
        callbackPending = true;
        this.callback = callback;
    }

    public void  onActivityResult (int requestCode, int resultCode, Intent data){
        if (fileChooser != null) {
            fileChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume(){
        // Geolocation is always told about the resume; after that the first handler to claim it
        // ends the chain. The order is the notification callback, auth, a pending file pick, the
        // native page handler and a pending WebBridge action. Only if none claims it does the page
        // receive wapAppResume with "{}".
        if (geoPermission != null) {
            geoPermission.onResume();
        }
        if (hasCallbackPending()) {
            sendNotificationStatus();
            return;
        }
        if (authHandler!=null){
            if (authHandler.handleResume()) {
                return;
            }
        }
        if (fileChooser!=null){
            if (fileChooser.consumePendingPick()) {
                return;
            }
        }
        if (nativePageHandler!= null && nativePageHandler.handleResume()) {
            return;
        }
        if (WebBridge.getInstance().hasPendingAction()) {
            return;
        }
        callHandler("wapAppResume", "{}");
    }

    public void pushJump(String data){
        if (webView != null) {
            LogUtil.log("viewWeb", "java call pushJump() data:" + data);
            // The data string is passed to the page's wapPushJump handler unchanged.
            callHandler("wapPushJump", data);
        }
    }

    public void requestPhonePermission(JSONObject json, JsCallback<String> callback) {
        if (nativePageHandler == null) {
            nativePageHandler = new NativePageHandler(activity);
        }
        // When the JSON has no "toSet" key, true is used.
        nativePageHandler.handle(json.optBoolean("toSet", true), callback);
    }

    public void queryLongPressMenu(String menuType, JsCallback<String> callback) {
        if (longPressMenu == null) {
            longPressMenu = new LongPressMenu(this);
        }
        longPressMenu.query(menuType, callback);
    }

    void setDownloadListener() {
        // 下载链接交给外部应用打开
        webView.setDownloadListener(new DownloadStartListener());
    }

    /**
     * Every download URL is handed to an external app through ACTION_VIEW instead of being fetched
     * by the WebView.
     */
    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    void setChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.log("tag","web msg:"+consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String location, final GeolocationPermissionsCallback callback) {
                LogUtil.log("tag","onGeolocationPermissionsShowPrompt location:" + location);
                // The helper is created on the first prompt and kept, so onResume can forward
                // resumes to it.
                if (geoPermission == null) {
                    geoPermission = new GeoPermissionHelper();
                }
                geoPermission.request(activity, location, new GeoPermissionHelper.GeoPermissionCallback() {
                    @Override
                    public void onFailed(int errorCode) {
                        LogUtil.log("tag","onGeolocationPermissionsShowPrompt type:" + errorCode);
                        // The third argument is false in both outcomes, so the WebView does not
                        // remember the decision and asks again on the next request.
                        callback.invoke(location, false, false);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.log("tag","onGeolocationPermissionsShowPrompt 1");
                        callback.invoke(location, true, false);
                    }
                });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.log("tag", "web progress==" + newProgress);
                // For modes other than 1 and 3, every progress step shows the bar without
                // animation and sets its width. At 100 the bar is hidden 1000 ms later, posted on
                // the WebView.
                if (openMode != 1 && openMode != 3) {
                    activity.showNetLoadingWithoutAnim();
                    activity.setLoadingProgress(newProgress);
                    //加载完成1秒后调用
                    if (newProgress == 100) {
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideNetLoading();
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.log("tag","web onReceivedTitle=="+title);
                // 将收到的网页标题设置为activity的标题
                activity.onTitleChanged(title);

            }

            // For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                String acceptType = "";
                int length = fileChooserParams.getAcceptTypes().length;
                for (int i = 0; i < length; i ++) {
                    acceptType += fileChooserParams.getAcceptTypes()[i] + ",";
                }
                LogUtil.log("tag", "acceptType:" + acceptType + ",title:" + fileChooserParams.getTitle() + ",mode:" + fileChooserParams.getMode());

                if (fileChooser == null) {
                    fileChooser = new WebViewFileChooser(activity);
                }
                fileChooser.chooseFile(filePathCallback, null, acceptType);
                // Returning true tells the WebView the callback will be answered later, by the
                // file chooser once the picking activity returns.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // Path for older WebView versions, where the callback takes a single Uri rather
                // than an array.
                super.openFileChooser(uploadFile, acceptType, capture);
                LogUtil.log("ta","acceptType:"+acceptType);
                if (fileChooser == null) {
                    fileChooser = new WebViewFileChooser(activity);
                }

                fileChooser.chooseFile(null, uploadFile, acceptType);
            }
        });
    }

    void setClientListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtil.log("tag", "web onPageFinished url==" + url);
                // Hides the loading bar as soon as the page ends, ahead of the delayed hide posted
                // at 100 percent progress.
                activity.hideNetLoading();
                // On error the WebView is hidden and the panel shown, and the failure is sent to
                // the activity with the URL and the stored error text. Otherwise any earlier error
                // panel is removed and the page shown.
                if (hasError) {
                    activity.onNetworkChanged(false, url);
                    adjustRefreshLayout();
                    reloadLayout.setVisibility(VISIBLE);//出错界面可见
                    webView.setVisibility(INVISIBLE);//webview不可见
                    ApiResponse response = new ApiResponse();
                    response.setUrl(url);
                    response.setParams("");
                    response.setMessage("webview load error");
                    response.setRawResponse(errorMessage);
                    activity.reportError(12, response);
                } else {
                    activity.onNetworkChanged(true, url);
                    reloadLayout.setVisibility(GONE);
                    webView.setVisibility(VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme not starting with "http" (https also matches) is opened outside the
                // WebView, and true is returned in every case so the WebView never loads it.
                if (!url.startsWith("http")) {
                    // 非http协议交给外部应用处理
                    try {
                        String lowerUrl = url.toLowerCase(Locale.getDefault());
                        Intent intent;
                        if(lowerUrl.startsWith("android-app://")) {
                            // URI_ANDROID_APP_SCHEME is only used from API 22 on; older devices
                            // parse the URI with the intent scheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                            } else {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            }
                            // Adding BROWSABLE and clearing component and selector means the
                            // parsed intent can only be resolved by matching browsable activities,
                            // not sent to a component named in the URI.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        }
                        else if (lowerUrl.startsWith("intent")) {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        }
                        else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                        // An intent with no scheme is dropped silently. NEW_TASK is needed because
                        // the activity is started from the application context.
                        if (!TextUtils.isEmpty(intent.getScheme())) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplication().startActivity(intent);
                        }
                    } catch (Exception e) {
                        LogUtil.log("tag", "shouldOverrideUrlLoading()-->" + e.getMessage());
                    }
                    return true;
                }
                String jumpFlag = "%jumpbrowser%";
                boolean hasFlag = false;
                if (url.contains(jumpFlag)) {
                    hasFlag = true;
                    url = url.replace(jumpFlag, "");
                } else {
                    jumpFlag = "%25jumpbrowser%25";
                    if (url.contains(jumpFlag)) {
                        hasFlag = true;
                        url = url.replace(jumpFlag, "");
                    }
                }
                // A link to another host than the page's leaves for the browser, away from the JS bridge.
                if (hasFlag || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Same-host links without the marker return false, so the WebView loads them
                // itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Only records the failure; the error panel appears when onPageFinished runs for
                // the same load.
                errorMessage = "errorCode："+ errorCode+",onReceivedError："+description;
                LogUtil.log("tag","errorCode："+ errorCode+",onReceivedError："+description);
                hasError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.log("tag", "web onPageStarted url==" + url);
            }
        });
    }



    public void requestAuth(JsCallback<String> callback) {
        // Created on first use and shared with setNotifyCallback, so both talk to the same
        // handler.
        if (authHandler == null) {
            authHandler = new AuthHandler(activity);
        }
        authHandler.request(callback);
    }

    /**
     * savePic, with a callback (or null) that hears how storing ended.
     */
    public void savePicture(String url, JsCallback<String> callback) {
        if (imageSaver == null) {
            imageSaver = new ImageSaver(activity.getApplication());
        }
        // The callback is set on the shared saver before the same permission flow the page's
        // savePic uses, so it hears how that save ends.
        imageSaver.setCallback(callback);
        new JsInterface().savePic(url);
    }

    public void setNotifyCallback(JsCallback<String> callback) {
        if (authHandler == null) {
            authHandler = new AuthHandler(activity);
        }
        authHandler.setNotifyCallback(callback);
    }

    public void callHandler(String handlerName, String jsonData) {
        LogUtil.log("tag","call web handlerName:" + handlerName + ",jsonData:" + jsonData);
        // The JSON string is passed as the handler's only argument.
        webView.callHandler(handlerName, new Object[] {jsonData});
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void reloadPage() {
        webView.reload();
    }

    /**
     * 由外部activity调用，通知H5处理返回事件
     */
    public void userBack() {
        if (webView != null) {
            LogUtil.log("viewWeb", "java call userBack()");
            // Lets the page decide what the back press does, rather than navigating history here.
            callHandler("wapBackPressed", "{}");
        }
    }

    /**
     * 开启Web界面的长按事件
     */
    public void setLongClickEnabled(boolean enabled) {
       this.longClickEnabled = enabled;
    }

    /**
     * 标记webView显示在dialog中
     */
    public void setIsInDialog() {
        this.inDialog = true;
    }

    /**
     * 能回退时回退上一页
     * @return 是否执行了回退
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 清除所有缓存
     */
    public void clearAllCache() {
        // 1、删除所有cookie
        // 2、删除formData、缓存、历史记录
        CookieSyncManager.createInstance(ZhuanApplication.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, cookies are written with flush; older versions sync through
        // CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        webView.clearFormData();
        webView.clearHistory();
        // true also removes the disk cache, not only memory.
        webView.clearCache(true);

    }

    /**
     * 清除formData、历史记录和缓存
     */
    public void clearCacheQuietly() {
        // Same clearing of form data, history and cache as clearAllCache, but cookies are kept,
        // and it does nothing when the WebView is absent.
        if (webView != null) {
            webView.clearFormData();
            webView.clearHistory();
            webView.clearCache(true);
        }
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public String getUrl(){
        return  webView.getUrl();
    }


}
