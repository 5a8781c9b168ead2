/*
 * Web page screen driven by intent extras: url, title, showNavBar, backMode, showClose and
 * statusBarColor. The two open methods pack these extras and use a slide-up start when showClose
 * is 1, and exitApp uses the matching slide-down finish. checkInit reads the extras, initViews
 * sets up the title bar and loadData loads the URL. Back presses are routed by showClose, the
 * page's error state and backMode.
 */
package com.dorsalio.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import lib.common.core.toast.ToastManager;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.ViewWeb;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;
import com.dorsalio.app.utils.XStatusBar;

/**
 * WebActivity
 */
public class WebActivity extends BaseActivity {

    /**
     * Works like openWithStatusBar except that no status bar color is passed, so onCreate and
     * loadData leave the status bar and title bar colors unchanged.
     */
    public static void open(Activity activity, String title, String url, int showNavBar, int backMode, int showClose) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putInt("showNavBar", showNavBar);
        bundle.putInt("backMode", backMode);
        bundle.putInt("showClose", showClose);

        if (showClose == 1) {
            ActivityUtils.startActivityWithAnim(activity, WebActivity.class, R.anim.aty_bom_to_top, bundle);
        } else {
            ActivityUtils.startActivity(activity, WebActivity.class, bundle);
        }
    }

    public static void openWithStatusBar(Activity activity, String title, String url, int showNavBar, int backMode, int showClose, String statusBarColor) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putInt("showNavBar", showNavBar);
        bundle.putInt("backMode", backMode);
        bundle.putInt("showClose", showClose);
        bundle.putString("statusBarColor", statusBarColor);

        if (showClose == 1) {
            ActivityUtils.startActivityWithAnim(activity, WebActivity.class, R.anim.aty_bom_to_top, bundle);
        } else {
            ActivityUtils.startActivity(activity, WebActivity.class, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onBackClick() {
        // Decision order: showClose 1 always closes the screen, and otherwise a page error closes
        // it. Then backMode 1 steps back through web history and closes when goBackIfPossible
        // returns false, backMode 2 hands the press to webView.userBack, and any other mode
        // closes. For example, showClose 0, no error and backMode 0 closes the screen.
        if (showClose == 1) {
            exitApp();
        } else {
            boolean hasNoError = webView.hasNoError();
            if (hasNoError) {
                if (backMode == 1) {
                    if (!webView.goBackIfPossible()) {
                        exitApp();
                    }
                } else if (backMode == 2) {
                    webView.userBack();
                } else {
                    exitApp();
                }
            } else {
                exitApp();
            }
        }
    }

    @Override
    public void exitApp() {
        if (showClose == 1) {
            // Pairs with the aty_bom_to_top start used when showClose is 1, so the screen leaves
            // the way it came in.
            ActivityUtils.finishWithAnim(this, R.anim.aty_top_to_bom);
        } else {
            ActivityUtils.finishActivity(this);
        }
    }

    private ViewWeb webView;
    private ViewTitle titleBar;
    private String title;
    private String url;
    private String statusBarColor;
    private int showNavBar;
    private int backMode;

    private int showClose;

    private void showDataError() {
        ToastManager.getInstance().show("数据错误", Toast.LENGTH_SHORT);
        exitApp();
    }

    @Override
    protected boolean checkInit() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Defaults when an extra is absent: title bar shown, backMode 0 (back closes the screen)
        // and no close button.
        showNavBar = getIntent().getIntExtra("showNavBar", 1);//是否显示顶部栏
        backMode = getIntent().getIntExtra("backMode", 0);//返回模式
        showClose = getIntent().getIntExtra("showClose", 0);//0表示不显示,1表示显示

        statusBarColor = getIntent().getStringExtra("statusBarColor");//状态栏颜色

        // An empty or missing url shows an error toast and starts closing, yet the method still
        // returns true.
        if (TextUtils.isEmpty(url)) {
            showDataError();
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.viewWeb);
        titleBar = findViewById(R.id.title);

        if (showNavBar == 1) {
            titleBar.setup(this, "", title);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        if (showClose == 1) {
            titleBar.showCloseButton();
        }
    }

    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(statusBarColor)) {
            titleBar.setBgColor(statusBarColor);
        }

        webView.loadUrl(this, url, 2);
    }

    @Override
    public void onTitleChanged(String newTitle) {
        // A title passed by the caller wins; the page's own title is shown only when none was
        // passed.
        if (TextUtils.isEmpty(title)) {
            titleBar.setTitle(newTitle);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Every result is forwarded to the web view once it exists.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }
    // 网络变化回调，此页面不处理
    @Override
    public void onNetworkChanged(boolean available, String netType) {

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set while the base class's onCreate
        // runs.
        setCheckMemory(false);
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(statusBarColor)) {
            // "#f44336" is passed to parseColor as the fallback color.
            XStatusBar.setColor(this, TaskUtils.parseColor(statusBarColor, "#f44336"), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            // At each stop the page is notified through the "wapEnterBackground" handler, with an
            // empty JSON object as its data.
            webView.callHandler("wapEnterBackground", "{}");
        }
    }
}
