/*
 * Hosts the main screen: a welcome view shown at start, and a web view added once the user is
 * logged in. On resume (Android 9 and later) a pending flag starts the agreement check. If the
 * user has not agreed yet, that check first fetches the agreement title and message from the
 * server, then shows the agreement dialog. Agreeing leads, through a storage permission request on
 * Android 10 and later, to the login. A successful login creates the web view and loads the login
 * or main URL. Network changes dismiss the welcome view after a delay and hand off to the
 * presenter, which also receives exit, update and back-key actions.
 */
package com.dorsalio.app.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.app.AppInfoUtil;
import lib.common.core.util.EncodeUtil;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import com.dorsalio.app.agreement.AgreementDialog;
import com.dorsalio.app.base.AppInitializer;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.AppConstants;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.login.LoginManager;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewWelcome;
import com.dorsalio.app.ui.webview.ViewWeb;
import com.dorsalio.app.ui.webview.WebViewManager;
import com.dorsalio.app.ui.webview.onelogin.OneLoginAuthManager;
import com.dorsalio.app.utils.PermissionRequester;
import com.dorsalio.app.utils.TimeUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivityNew extends BaseActivity {
    private ViewWeb webView;
    private ViewWelcome welcomeView;
    private MainPresenter presenter;

    /**
     * Set by checkInit and loadWebPage; onResume consumes it to run the agreement check once.
     */
    public boolean resumePending;

    private RelativeLayout rootLayout;

    private int lastScreenHeightDp;
    private Handler mainHandler;
    private PermissionRequester permissionRequester;
    /**
     * Becomes true when the first login starts; later loads only resume the existing web view.
     */
    private boolean webLoaded;
    
    private void requestStoragePermissionThenLoad() {
        // From Android 10 the load waits for PermissionRequester to grant. A denial does nothing,
        // so the page is not loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (permissionRequester == null) {
                permissionRequester = new PermissionRequester(this, new PermissionRequester.PermissionListener() {
                    @Override
                    public void onGranted() {
                        loadWebPage();
                    }

                    @Override
                    public void onDenied(int denyCount, String message) {
                    }
                });
            }
            permissionRequester.request();
        } else {
            loadWebPage();
        }
    }

    /**
     * Clearing the flag before checkAgreement keeps repeated resumes from opening a second
     * agreement flow until loadWebPage sets it again.
     */
    private void resumePendingLoad() {
        if (resumePending) {
            resumePending = false;
            checkAgreement();
        }
    }

    private void loadUrlDelayed(String type) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //如果当前的webView没初始化，则重新加载
                    if (!webView.isInitialized()) {
                        String url = TextUtils.isEmpty(AppConfig.loginInfo.loginUrl) ? AppConfig.loginInfo.mainUrl : AppConfig.loginInfo.loginUrl;
                        webView.loadUrl(MainActivityNew.this, url, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    private void checkAgreement() {
        // If the user has not agreed yet, the server supplies the agreement title and message. If
        // they have already agreed, the dialog is shown with empty texts.
        if (!PrefsStore.getInstance().getBoolean(AppConstants.KEY_AGREEMENT_AGREED, false)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("pkg", getPackageName());
            AppInfoUtil.AppInfo info = AppInfoUtil.getAppInfo(getPackageName());
            params.put("name", EncodeUtil.encode(info.appName));
            params.put("versionCode", info.versionCode + "");
            params.put("versionName", info.versionName);
            params.put("sysVerCode", Build.VERSION.SDK_INT + "");
            params.put("channel", AppConfig.channel);
            params.put("maskPkg", "1");
            HttpUtil.post(ApiConfig.baseUrl + "/android/appAgreement", params, new HttpCallback() {
                @Override
                public void onFailure(ApiResponse response, HttpResult result) {
                    showLoginError(response, result);
                    // The error dialog always appears; code 10 only skips the toast and the error
                    // report.
                    if (response.getCode() != 10) {
                        ToastHelper.getInstance().showToast(response.getMessage(), Toast.LENGTH_LONG);
                        reportError(response.getCode(), response);
                    }
                }

                @Override
                public void onSuccess(JSONObject data) {
                    String title = data.optString("title", "");
                    String message = data.optString("message", "");
                    showAgreementDialog(title, message);
                }
            });
        } else {
            showAgreementDialog("", "");
        }
    }

    private void loadWebPage() {
        // Set again so the next resume repeats the agreement check. On that pass webLoaded routes
        // to webView.onResume instead of a second login.
        resumePending = true;
        
        if (!webLoaded) {
            webLoaded = true;
            AppInitializer.initUmeng();
            LoginManager.getInstance().login(MainActivityNew.this, new LoadListener());
        } else if (webView != null) {
            webView.onResume();
        }
    }

    private void showAgreementDialog(String title, String message) {
        new AgreementDialog(this).show(title, message, new AgreementDialog.AgreementCallback() {
            @Override
            public void onAgree(boolean agreed) {
                requestStoragePermissionThenLoad();
            }
        });
    }

    /**
     * Builds a non-cancelable timeout dialog whose button dismisses it and cancels the failed
     * request. When the reason equals the literal checked below, the server message replaces the
     * default text.
     */
    private void showLoginError(ApiResponse response, final HttpResult result) {
        final DialogHelper dialog = new DialogHelper(this);
        dialog.create(5, new DialogCallback() {
            @Override
            public void onButtonClick() {
                super.onButtonClick();
                dialog.dismiss();
                HttpUtil.cancel(result);
            }
        });
        dialog.showNetTimeout();
        if (TextUtils.equals("非法请求", response.getReason())) {
            dialog.setContentText(response.getMessage());
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void exitApp() {
        // Stores an exit count of 1 only when the web view reports the extension, and does so
        // before the presenter exits.
        if (webView != null && webView.hasX5Extension()) {
            PrefsStore.getInstance().putInt(AppConstants.KEY_EXIT_COUNT, 1);
        }
        presenter.exitApp();
    }

    @Override
    protected boolean checkInit() {
        // Arms the first agreement check, which onResume then starts.
        resumePending = true;
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LogUtil.log("tag", "create aty time:" + System.currentTimeMillis());
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootRL);
        welcomeView = findViewById(R.id.viewWelcome);
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void loadData() {
        presenter = new MainPresenter(this);
        presenter.readPushIntent(getIntent());

        welcomeView.init();
        welcomeView.show();
        lastScreenHeightDp = getResources().getConfiguration().screenHeightDp;
    }

    @Override
    public void onNetworkChanged(final boolean isConnected, final String type) {
        super.onNetworkChanged(isConnected, type);

        // While the welcome view is up, a delayed reload attempt is scheduled. After TimeUtil's
        // delay the welcome view is dismissed and then the presenter is told. Otherwise the
        // presenter is told at once.
        if (welcomeView.getVisibility() == View.VISIBLE) {
            loadUrlDelayed(type);
            long delayMillis = TimeUtil.getDelayMillis();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    welcomeView.stopAnimation();
                    welcomeView.dismiss();
                    presenter.onMainReady(isConnected, type);
                }
            }, delayMillis);
        } else {
            presenter.onMainReady(isConnected, type);
        }
    }

    protected void initWebView() {
        // The web view is created once and inserted at index 0, so it is drawn beneath the other
        // children such as the welcome view.
        if (null == webView) {
            LogUtil.log("tag", "time1:" + System.currentTimeMillis());
            AppInitializer.initX5();
            webView = new ViewWeb(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(webView, 0, lp);
            LogUtil.log("tag", "time2:" + System.currentTimeMillis());
        }

        String url = AppConfig.loginInfo.mainUrl;
        if (!TextUtils.isEmpty(AppConfig.loginInfo.loginUrl)) {
            url = AppConfig.loginInfo.loginUrl;
        }

        // The stored user id is compared with the logged-in one. A first run just stores it, a
        // different user also clears the web cache, and the same user leaves both untouched.
        String userId = PrefsStore.getInstance().getString("OKUserId", "");
        if (TextUtils.isEmpty(userId)) {
            PrefsStore.getInstance().putString("OKUserId", AppConfig.loginInfo.userId);
        } else if (!userId.equals(AppConfig.loginInfo.userId)) {
            PrefsStore.getInstance().putString("OKUserId", AppConfig.loginInfo.userId);
            webView.clearAllCache();
        }

        //打开主页
        LogUtil.log("tag", "time3:" + System.currentTimeMillis());
        webView.loadUrl(this, url, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null)
            webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.log("tag", "onConfigurationChanged lastScreenHeightDp:" + lastScreenHeightDp + " curScreenHeightDp:" + newConfig.screenHeightDp);
        if (webView != null) {
            // previousHeight is captured before lastScreenHeightDp is updated, so the delayed task
            // still knows which way the height changed.
            final int previousHeight = lastScreenHeightDp;
            int currentHeight = newConfig.screenHeightDp;
            if (previousHeight != currentHeight) {
                lastScreenHeightDp = currentHeight;
                LogUtil.log("tag", "onConfigurationChanged viewWeb.getHeight():" + webView.getHeight());
                //延迟刷新授权页高度
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The direction is -1 when the screen got shorter and 1 when it got
                        // taller; for example, 800 dp to 600 dp gives -1. The 100 ms delay means
                        // webView.getHeight() is read after the layout change.
                        OneLoginAuthManager.getInstance().refreshAuthPage(webView.getHeight(), previousHeight > newConfig.screenHeightDp ? -1 : 1);
                    }
                }, 100);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. The exit dialog shows while the welcome screen is visible, the
        // page is not made yet or has an error. Otherwise the page handles back, unless loading or
        // authorization is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (welcomeView.getVisibility() == View.VISIBLE) {
                onBackClick();
            } else if (webView == null || !webView.hasNoError()) {
                onBackClick();
            } else if (!isLoadingShown() && !webView.isAuthPending()) {
                webView.userBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        LogUtil.log("tag", "onMultiWindowModeChanged:" + (isInMultiWindowMode ? "true" : "false"));

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Releases the WebViewManager instance whenever the activity comes back from the stopped
        // state.
        WebViewManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below Android 9 this returns early, so the pending agreement check is not started from
        // here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            return;
        }
        resumePendingLoad();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls the page's wapEnterBackground handler with an empty JSON object each time the
        // activity stops.
        if (webView != null)
            webView.callHandler("wapEnterBackground", "{}");
    }

    /**
     * Runs after login succeeds: the update and simulator checks first, then the web view setup
     * and page load.
     */
    public void onLoginSuccess() {
        presenter.checkUpdate();
        presenter.checkSimulator();
        initWebView();
    }

    protected void reloadPage() {
        // Finishes all activities and then runs exitApp, including its extension bookkeeping.
        finishAllActivities();
        exitApp();
    }

    protected void reloadAfterLogout() {
        finishAllActivities();
        welcomeView.show();
        welcomeView.hide();
        LoginManager.getInstance().login(MainActivityNew.this, new LoadListener());
    }

    protected void logout() {
        // Clears the logged-in flag, all web cookies and the stored user id before logging in
        // again.
        AppConfig.loggedIn = false;
        CookieManager.getInstance().removeAllCookie();
        PrefsStore.getInstance().putString("user_id_new", "");
        reloadAfterLogout();
    }

    protected void callWebFunction(String authInfo) {
        if (webView != null) {
            webView.pushJump(authInfo);
        }
    }

    @Override
    public void onBackClick() {
        // Reached from onKeyDown whenever back should offer the exit dialog instead of going back
        // in the page.
        presenter.showExitDialog();
    }

    /**
     * Connects login progress to this activity: onStart hides the welcome view, and onSuccess runs
     * onLoginSuccess.
     */
    private class LoadListener implements LoginManager.LoginCallback {

        @Override
        public void onStart() {
            welcomeView.hide();
        }

        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void hideLoading() {
        }

    }
}
