/*
 * Runs a one-tap phone-number login through the OneLogin SDK for a web-page caller, and reports
 * each stage back as JSON through a JsCallback. start fills missing texts and protocol entries
 * with defaults, then calls requestLoginToken. That method builds a theme config sized from the
 * screen and the web view height, registers up to three custom views and asks the SDK for a token.
 * The SDK listener callbacks record the auth activity and its views, and show a confirmation
 * dialog when the privacy box is unchecked. On success they hand the result to LoginManager. All
 * state lives in one singleton: loginSucceeded, authFailed and authPageOpen gate later clicks and
 * reopening, and refreshAuthPage closes the page and requests it again with new sizes.
 */
package com.dorsalio.app.ui.webview.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.core.util.DensityUtils;
import lib.common.core.log.LogUtils;
import app.util.LogUtil;
import lib.common.core.util.ScreenUtils;

import com.fc.tjlib.base.AppContext;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.UserInterfaceStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.OneLoginAuthCallback;
import com.geetest.onelogin.listener.OneLoginAuthListener;
import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.AppSettings;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.model.OneLoginData;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.base.DialogListener;
import com.dorsalio.app.ui.dialog.widget.ProtocolDialog;
import com.dorsalio.app.ui.dialog.widget.TwoButtonDialog;
import com.dorsalio.app.ui.login.LoginManager;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.utils.StatusBarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton that holds the state of one login flow at a time; each call to start overwrites the
 * activity, the data, the callback and the flags from the previous flow.
 */
public class OneLoginAuthManager {

    /**
     * Kept as a field so refreshAuthPage can cancel the dialog before it closes and reopens the
     * page.
     */
    private TwoButtonDialog privacyDialog;

    /**
     * Host activity passed to start; it supplies screen metrics, inflates the custom views and is
     * given to LoginManager. The singleton holds it strongly until the next start.
     */
    private BaseActivity activity;
    /**
     * 是否已经登录成功
     */
    private boolean loginSucceeded;
    /**
     * Set to true in onAuthActivityCreate and cleared by every completing notifyStatus;
     * refreshAuthPage does nothing while it is false, and setAuthPageOpen lets outside code set
     * it.
     */
    private boolean authPageOpen;
    /**
     * Pixel sizes derived from AppConfig.screenWidth in buildThemeConfig; for a width of 1080 they
     * come to 34, 40, 46 and 74 (truncated products). They are applied in onAuthActivityViewInit
     * and in the custom views.
     */
    private int smallTextSize, mediumTextSize, largeTextSize, titleTextSize;
    /**
     * Eight dp offsets, in the order title, number, slogan, login button, other buttons, protocol
     * line, extra protocol line, service link. buildThemeConfig fills them before the add*View
     * methods read them.
     */
    private int[] layoutOffsets;
    private OneLoginData loginData;
    /**
     * Receives sendProgress for statuses 1 and 2 and complete for every other status; notifyStatus
     * does nothing while it is null.
     */
    private JsCallback<String> callback;
    private ProtocolDialog protocolDialog;
    /**
     * Weak references to the SDK's status text and login button layout, captured in
     * onAuthActivityViewInit and read only when onResult reports status 200, so the singleton does
     * not keep the auth page's views alive.
     */
    private WeakReference<TextView> loginStatusTextRef;
    private WeakReference<RelativeLayout> loginButtonLayoutRef;
    /**
     * Web view height in pixels; buildThemeConfig compares it with the device height to choose the
     * white background height.
     */
    private int webHeight;

    /**
     * 授权页面是否启动失败，若启动失败，后面的流程将无法调用
     */
    private boolean authFailed;

    /**
     * The SDK's auth activity, set in onAuthActivityCreate; dialogs attach to it and the
     * transition override uses it. It is null until the first page is created.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Changed only by refreshAuthPage while the page is open; buildThemeConfig treats -1 as a
     * reason to use live metrics, and treats 0 or -1 as allowing the split-screen background
     * height.
     */
    private int orientation;

    private OneLoginAuthManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final OneLoginAuthManager instance = new OneLoginAuthManager();
    }

    public static OneLoginAuthManager getInstance() {
        return OneLoginAuthManager.SingletonHolder.instance;
    }

    /**
     * Turns a stage code into JSON for the callback. Codes 1 and 2 are progress and leave
     * authPageOpen as it is; codes 0, 3, -1, 4 and any other code complete the call and clear
     * authPageOpen. An exception from building the JSON or from the callback is printed and
     * swallowed.
     */
    private void notifyStatus(int status, JSONObject object, String btnId) {
        if (callback!=null){
            try {
                JSONObject jsonObject=new JSONObject();
                switch (status){
                    case 0:
                        jsonObject.put("status", 0);
                        callback.complete(jsonObject.toString());
                        authPageOpen = false;
                        break;
                    case 1:
                        //登录成功
                        jsonObject.put("status", 1);
                        // The SDK's whole result object is nested under "success" without any
                        // change.
                        jsonObject.put("success", object);
                        callback.sendProgress(jsonObject.toString());
                        break;
                    case 2:
                        //页面初始化成功
                        jsonObject.put("status", 2);
                        callback.sendProgress(jsonObject.toString());
                        break;
                    case 3:
                        //取号控件点击事件传递
                        jsonObject.put("status", 3);
                        jsonObject.put("btnId", btnId);
                        // The checkbox state is read from the SDK at click time and sent as 1 or
                        // 0, so the caller knows whether the user agreed before taking another
                        // route.
                        jsonObject.put("privacyChecked", OneLoginHelper.with().isPrivacyChecked() ? 1 : 0);
                        callback.complete(jsonObject.toString());
                        authPageOpen = false;
                        break;
                    case -1:
                        //登录失败
                        jsonObject.put("status", -1);
                        jsonObject.put("fail", object);
                        callback.complete(jsonObject.toString());
                        authPageOpen = false;
                        break;
                    case 4:
                        jsonObject.put("status", 4);
                        callback.complete(jsonObject.toString());
                        authPageOpen = false;
                        break;
                    // An unknown code completes with an empty JSON object that has no status key.
                    default:
                        callback.complete(jsonObject.toString());
                        authPageOpen = false;
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 兜底数据
     *
     * @param loginData
     */
    private OneLoginData fillDefaults(OneLoginData loginData) {
        // Mutates and returns the given object, creating one when it is null; each field is filled
        // only when it is empty, so values from the caller always take priority.
        if (loginData == null) {
            loginData = new OneLoginData();
        }
        //标题
        if (TextUtils.isEmpty(loginData.title)) {
            loginData.title = "一键登录";
        }
        //登录按钮文字
        if (TextUtils.isEmpty(loginData.loginBtnText)) {
            loginData.loginBtnText = "本机号码一键登录";
        }
        //隐私协议整体描述
        if (TextUtils.isEmpty(loginData.extraTip)) {
            loginData.extraTip = "《示例应用》为示例集团旗下产品，登录前请先同意\n";
        }
        //协议内容
        List<OneLoginData.ProtocolItem> protocols = loginData.protocols;
        // The default single item has an empty name and url, so it never becomes a link in the
        // dialogs. As item 0 it hands the SDK an empty clause name and url.
        if (protocols == null || protocols.size() < 1) {
            protocols = new ArrayList<>();
            OneLoginData.ProtocolItem protocolItem = new OneLoginData.ProtocolItem();
            protocolItem.prefix = "已阅读并同意";
            protocolItem.name = "";
            protocolItem.url = "";
            protocolItem.suffix = "，未注册手机号登录后自动创建新账号";
            protocols.add(protocolItem);
            loginData.protocols = protocols;
        }
        //运营商协议
        if (loginData.operatorCofig == null) {
            loginData.operatorCofig = new OneLoginData.OperatorCofig();
        }

        // Each operator entry is created if missing, and its name and url are then filled
        // separately. A partly filled entry keeps its own name and gets only the missing url, or
        // the reverse.
        if (loginData.operatorCofig.mobile == null) {
            loginData.operatorCofig.mobile = new OneLoginData.OperatorCofigItem();
        }
        OneLoginData.OperatorCofigItem mobile = loginData.operatorCofig.mobile;
        if (TextUtils.isEmpty(mobile.name)) {
            mobile.name = "中国移动认证服务条款";
        }
        if (TextUtils.isEmpty(mobile.url)) {
            mobile.url = "https://wap.cmpassport.com/resources/html/contract.html";
        }

        if (loginData.operatorCofig.unicom == null) {
            loginData.operatorCofig.unicom = new OneLoginData.OperatorCofigItem();
        }
        OneLoginData.OperatorCofigItem unicom = loginData.operatorCofig.unicom;
        if (TextUtils.isEmpty(unicom.name)) {
            unicom.name = "联通统一认证服务条款";
        }
        if (TextUtils.isEmpty(unicom.url)) {
            unicom.url = "https://msv6.wosms.cn/html/oauth/protocol2.html";
        }

        if (loginData.operatorCofig.telecom == null) {
            loginData.operatorCofig.telecom = new OneLoginData.OperatorCofigItem();
        }
        OneLoginData.OperatorCofigItem telecom = loginData.operatorCofig.telecom;
        if (TextUtils.isEmpty(telecom.name)) {
            telecom.name = "天翼账号服务与隐私协议";
        }
        if (TextUtils.isEmpty(telecom.url)) {
            telecom.url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }
        return loginData;
    }

    /**
     * Computes sizes and offsets, registers the custom views and builds the SDK theme. It writes
     * the text-size fields and layoutOffsets as side effects and needs the activity and loginData
     * set by start.
     */
    private OneLoginThemeConfig buildThemeConfig() {
        int deviceWidth;
        int deviceHeight;
        // The screen size is cached in AppConfig the first time; zero is taken to mean not yet
        // measured.
        if(AppConfig.screenWidth==0){
            AppConfig.screenWidth=ScreenUtils.getScreenSize(activity)[0];
            AppConfig.screenHeight=ScreenUtils.getScreenSize(activity)[1];
        }
        deviceWidth = AppConfig.screenWidth;
        deviceHeight = AppConfig.screenHeight;
        // In multi-window mode or with orientation -1, the live display metrics of the application
        // resources replace the cached full-screen size.
        if (activity.isInMultiWindowMode() || orientation == -1) {
            deviceWidth = AppContext.get().getResources().getDisplayMetrics().widthPixels;
            deviceHeight = AppContext.get().getResources().getDisplayMetrics().heightPixels;
        }

        LogUtil.info("OneLogin", "display width:" + deviceWidth + " height:" + deviceHeight);

        // Layout scales from a 375 dp design width; topOffset is 46/75 of the width in dp, so a
        // 360 dp screen gives 220 (220.8 truncated).
        int dp_width = DensityUtils.px2dp(deviceWidth);
        /** 号码、品牌、按钮等控件的统一顶部偏移 **/
        int topOffset = (int) (46.0F * dp_width / 75.0F);
        int dp_height = DensityUtils.px2dp(deviceHeight);
        int navigationBarHeight = getNavigationBarHeight();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        LogUtil.info("OneLogin", "display staH:" + statusBarHeight);
        // Both bar heights are summed in pixels before conversion, so this value can differ by one
        // from the sum of the two separately converted values.
        final int dp_staH_actionH = DensityUtils.px2dp(navigationBarHeight + statusBarHeight);
        final int dp_staH = DensityUtils.px2dp(statusBarHeight);
        final int dp_actionH = DensityUtils.px2dp(navigationBarHeight);

        /** 白色背景高度 **/
        int bgHeight;
        // Background height choice, for example with a device height of 2340 and a status bar of
        // 80. A webHeight of 2255 gives 2335, which plus 10 exceeds 2340, so only the status bar
        // is subtracted. A webHeight of 2000 gives 2090, so both bars are subtracted.
        int addHeight = statusBarHeight + webHeight;
        LogUtil.info("OneLogin", "webHeight:" + webHeight);
        if (addHeight - 10 < deviceHeight) {
            addHeight += 10;
            if (deviceHeight < addHeight) {
                bgHeight = (dp_height - dp_staH);
            } else {
                bgHeight = (dp_height - dp_staH_actionH);
            }

        } else {
            bgHeight = (dp_height - dp_staH_actionH);
        }

        // Text sizes always use the cached full-screen width, not the multi-window deviceWidth, so
        // text keeps its size in split screen.
        smallTextSize = (int) (AppConfig.screenWidth * 0.032F);
        mediumTextSize = (int) (AppConfig.screenWidth * 0.037333332F);
        largeTextSize = (int) (AppConfig.screenWidth * 0.042666666F);
        titleTextSize = (int) (AppConfig.screenWidth * 0.06933333F);
        LogUtil.info("tag", "aty.isInMultiWindowMode():" + (activity.isInMultiWindowMode() ? "true" : "false"));
        // In split screen with orientation 0 or -1, the background takes the web view height in
        // dp, but only when that height fits within the device height.
        if (activity.isInMultiWindowMode()) {
            //分屏时白色背景高度取 webView 的高度
            if (orientation == 0 || orientation == -1) {
                if (webHeight <= deviceHeight) {
                    bgHeight = DensityUtils.px2dp(webHeight);
                }
            }
        }

        // Design values in dp for a 375 dp wide layout; entries 5 to 7 are distances from the
        // bottom.
        layoutOffsets = new int[]{
                46, // 标题
                0, // 手机号
                44, // 品牌名
                96, //登录按钮
                146, // 其他按钮
                138, //服务条款
                121, //服务条款2
                80, // 客服
        };
        final float widthScale = dp_width / 375f;
        // Only entries 0 to 6 are scaled; entry 7 keeps its raw 80. Entries 1 to 4 also get
        // topOffset. At 360 dp the scale is 0.96, so the login button gets 96 → 92, plus 220,
        // giving 312.
        for (int i = 0; i < 7; i++) {
            layoutOffsets[i] = (int) (layoutOffsets[i] * widthScale);
            if (i == 1 || i == 2 || i == 3 || i == 4) {
                layoutOffsets[i] += topOffset;
            }
        }
        // Entries 5–7 are distances up from the bottom of the white area, so they become top
        // offsets by subtracting from bgHeight.
        layoutOffsets[5] = bgHeight - layoutOffsets[5];
        layoutOffsets[6] = bgHeight - layoutOffsets[6];
        layoutOffsets[7] = bgHeight - layoutOffsets[7];


        /** 登录按钮宽度 **/
        int logBtnWidth = (int) (0.7786667F * dp_width);
        /** 登录按钮高度 **/
        int logBtnHeight = (int) (dp_width * 0.11733333F);
        /** 登录中的加载图的 margin start 值 **/
        int loadStartMargin = (logBtnWidth - DensityUtils.px2dp(titleTextSize*3)) / 2 - 20;

        // The three views are registered here because they read the offsets and text sizes just
        // computed, and they are in place before requestToken is called with this config.
        addProtocolView();
        addServiceLinkView();
        addOtherButtonsView();

        // Only protocols 0 and 1 feed the SDK's own clause text, four strings each, with null or
        // empty values turned into "". A missing second item gives four "". Items from index 2
        // on are shown by addProtocolView.
        List<String> updateContent = new ArrayList<>();
        // Index 0 is read directly because fillDefaults guarantees at least one protocol item.
        OneLoginData.ProtocolItem item = loginData.protocols.get(0);
        updateContent.add(TextUtils.isEmpty(item.prefix) ? "" : item.prefix);
        updateContent.add(TextUtils.isEmpty(item.name) ? "" : item.name);
        updateContent.add(TextUtils.isEmpty(item.url) ? "" : item.url);
        updateContent.add(TextUtils.isEmpty(item.suffix) ? "" : item.suffix);
        OneLoginData.ProtocolItem item2 = loginData.protocols.size() > 1 ? loginData.protocols.get(1) : new OneLoginData.ProtocolItem();
        updateContent.add(TextUtils.isEmpty(item2.prefix) ? "" : item2.prefix);
        updateContent.add(TextUtils.isEmpty(item2.name) ? "" : item2.name);
        updateContent.add(TextUtils.isEmpty(item2.url) ? "" : item2.url);
        updateContent.add(TextUtils.isEmpty(item2.suffix) ? "" : item2.suffix);


        // Offsets are passed in dp. The close icon sits at dp_width − 32 from the left, and the
        // checkbox starts checked only when privacyChecked is 1. The loading dot margin is half
        // the button width minus three title sizes in dp, then minus 20.
        return new OneLoginThemeConfig.Builder()
                /** 登录按钮是否允许连续点击 **/
                .setAuthBtnMultipleClick(false)
                /** 屏蔽授权页的返回事件 **/
                .setBlockReturnEvent(true, true)
                /** 一键登录页面的背景图片 **/
                .setAuthBGImgPath("onelogin_bg_color")
                /** 底部导航栏设置 **/
                .setNavigationBar(Color.WHITE, UserInterfaceStyle.UNSPECIFIED, false)
                .setAuthNavLayout(Color.WHITE, layoutOffsets[0], true, false)
                .setAuthNavTextView("", Color.BLACK, 18, false, "服务条款", Color.BLACK,17)
                .setAuthNavReturnImgView("icon_onelogin_close", 20, 20, true, dp_width - 32, 12)
                .setLogoImgView("", 0, 0, true, 0, 0, 0)
                /** 设置手机号码控件 **/
                .setNumberView(R.color.gray_333333, 27, layoutOffsets[1], 0, 0)
                .setNumberViewTypeface(Typeface.DEFAULT_BOLD)
                /** 设置认证品牌控件 **/
                .setSloganView(R.color.gray_999999, 13, layoutOffsets[2], 0, 0)
                /** 设置登录按钮 **/
                .setLogBtnLayout("onelogin_login_btn_bg", "onelogin_login_btn_bg", logBtnWidth, logBtnHeight, layoutOffsets[3], 0, 0)
                .setLogBtnTextView(loginData.loginBtnText, Color.WHITE, 16)
                /** 登录中按钮的加载图 **/
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, loadStartMargin)
                /** 切换其他方式按钮 **/
                .setSwitchView("",0,0, false, 0, 0, 0)
                /** 隐私条款 **/
                .setPrivacyLayout(-1, layoutOffsets[5], 0, 0, false, 1)
                .setPrivacyCheckBox("icon_onelogin_uncheck", "icon_onelogin_checked", loginData.privacyChecked==1, 12, 12, -2, 2)
                .setPrivacyUnCheckedToastText(false, "请先同意隐私协议")
                .setPrivacyClauseView(R.color.gray_999999, R.color.gray_333333, 13)
                .setPrivacyClauseTextStrings(updateContent.toArray(new String[0]))
                .setPrivacyAddFrenchQuotes(true)
                /** 未勾选隐私协议时弹框让用户确认 **/
                .setOneLoginAuthListener(new OneLoginAuthListener() {
                    // Called by the SDK when login is tapped. With the box already checked it does
                    // nothing with the callback. Otherwise it lists every named protocol plus the
                    // current operator's clause in a dialog, where one button path passes true and
                    // the other passes false.
                    @Override
                    public void onOLAuthListener(Context context, OneLoginAuthCallback callback) {

                        if (!OneLoginHelper.with().isPrivacyChecked()) {
                            List<OneLoginData.ProtocolItem> protos = new ArrayList<>();
                            for (OneLoginData.ProtocolItem protocolItem : loginData.protocols) {
                                if (!TextUtils.isEmpty(protocolItem.name)) {
                                    protos.add(protocolItem);
                                }
                            }
                            // operatorType falls back to "0" when absent, and values other than
                            // "1", "2" or "3" add no operator entry to the dialog.
                            JSONObject currentOperatorInfo = OneLoginHelper.with().getCurrentNetworkInfo(AppContext.get());
                            final String operatorType = currentOperatorInfo.optString("operatorType", "0");
                            OneLoginData.ProtocolItem protocolItem = new OneLoginData.ProtocolItem();
                            switch (operatorType) {
                                case "1":
                                    //mobile
                                    protocolItem.name = loginData.operatorCofig.mobile.name;
                                    protocolItem.url = loginData.operatorCofig.mobile.url;
                                    protos.add(protocolItem);
                                    break;
                                case "2":
                                    //unicom
                                    protocolItem.name = loginData.operatorCofig.unicom.name;
                                    protocolItem.url = loginData.operatorCofig.unicom.url;
                                    protos.add(protocolItem);
                                    break;
                                case "3":
                                    //telecom
                                    protocolItem.name = loginData.operatorCofig.telecom.name;
                                    protocolItem.url = loginData.operatorCofig.telecom.url;
                                    protos.add(protocolItem);
                                    break;
                            }
                            // The dialog attaches to the SDK's auth activity, not the host
                            // activity, and is stored so refreshAuthPage can cancel it.
                            privacyDialog = new TwoButtonDialog(activityRef.get());
                            privacyDialog.setButtonMode(2);
                            privacyDialog.setTitle("");
                            privacyDialog.enableLinks();
                            privacyDialog.setMessage(buildPrivacyText(protos));
                            privacyDialog.setMessageGravity("left");
                            privacyDialog.setCancelable(false);
                            privacyDialog.setLeftTextColor(Color.parseColor("#999999"));
                            privacyDialog.setRightTextColor(Color.parseColor("#F44336"));
                            privacyDialog.setRightButtonText("同意并登录");
                            privacyDialog.setLeftButtonText("不同意");
                            privacyDialog.setCanceledOnTouchOutside(false);
                            privacyDialog.setListener(new DialogListener() {
                                @Override
                                public void onTertiaryClick() {
                                    privacyDialog.cancel();
                                    callback.onOLAuthCallback(true);
                                }

                                @Override
                                public void onSecondaryClick() {
                                    privacyDialog.cancel();
                                    callback.onOLAuthCallback(false);
                                }
                            });
                            privacyDialog.show();
                        }
                    }

                })
                .build();
    }

    /**
     * Joins each item's prefix, bracketed name and suffix, then puts a grey link without underline
     * on each named item that opens showProtocolDialog. Each span sits at the first match of its
     * bracketed name, so two items with the same name both mark the first one.
     */
    private SpannableString buildClickableProtocols(List<OneLoginData.ProtocolItem> protocols) {
        StringBuilder builder = new StringBuilder("");
        for (OneLoginData.ProtocolItem item : protocols) {
            if (!TextUtils.isEmpty(item.prefix)) {
                builder.append(item.prefix);
            }
            if (!TextUtils.isEmpty(item.name)) {
                builder.append("《" + item.name + "》");
            }
            if (!TextUtils.isEmpty(item.suffix)) {
                builder.append(item.suffix);
            }
        }
        final SpannableString spanString = new SpannableString(builder.toString());
        for (final OneLoginData.ProtocolItem ps : protocols) {
            if (!TextUtils.isEmpty(ps.name)) {

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Clearing the highlight colour keeps the tapped link from staying tinted
                        // after the click.
                        if (widget instanceof TextView) {
                            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                        }
                        showProtocolDialog(ps.name, ps.url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                String linkText = "《" + ps.name + "》";
                //获得文本位置
                final int index = builder.indexOf(linkText);
                //添加颜色色值
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(clickSpan, index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanString;
    }

    /**
     * Starts from extraTip and appends a numbered line per named item, for example
     * "tip1、《A》\n2、《B》". The numbering counts only named items, but the last-item test compares
     * against the full list size.
     */
    private SpannableString buildPrivacyText(List<OneLoginData.ProtocolItem> protocols) {
        int index = 0;
        StringBuilder builder = new StringBuilder(loginData.extraTip);
        for (OneLoginData.ProtocolItem item : protocols) {
            if (!TextUtils.isEmpty(item.name)) {
                index++;
                builder.append(index + "、");
                builder.append("《" + item.name + "》");
                if (index < protocols.size()) {//不是最后一个
                    builder.append("\n");
                }
            }
        }
        final SpannableString spanString = new SpannableString(builder.toString());
        for (final OneLoginData.ProtocolItem ps : protocols) {
            if (!TextUtils.isEmpty(ps.name)) {

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (widget instanceof TextView) {
                            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                        }
                        showProtocolDialog(ps.name, ps.url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                String linkText = "《" + ps.name + "》";
                //获得文本位置
                final int index2 = builder.indexOf(linkText);
                //添加颜色色值
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index2, index2 + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(clickSpan, index2, index2 + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The underline covers only the name inside the brackets, one character in from
                // each end of the link text.
                spanString.setSpan(new UnderlineSpan(), index2 + 1, index2 + linkText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanString;
    }

    /**
     * Ignored once login has succeeded. The dialog is built on the auth activity but given the
     * host activity in setData, and closes on back but not on an outside touch.
     */
    private void showProtocolDialog(String name, String url) {
        if (loginSucceeded) {
            // 登录成功后不再弹出协议框
            return;
        }
        protocolDialog = new ProtocolDialog(activityRef.get());
        protocolDialog.setData(activity, name, url, new DialogListener() {
            @Override
            public void onPrimaryClick() {

            }

            @Override
            public void onAction() {
            }
        });
        protocolDialog.setCanceledOnTouchOutside(false);
        protocolDialog.setCancelable(true);
        protocolDialog.show();
    }

    /**
     * Reports status 3 with the button's id, which completes the callback, then closes the page;
     * clicks after a successful login are ignored.
     */
    private void onOtherBtnClick(OneLoginData.CustomBtn customBtn, View v) {
        if (loginSucceeded) {
            return;
        }
        notifyStatus(3, null, customBtn.btnId);
        closeAuthPage();
    }


    /**
     * 发起登录授权流程
     */
    private void requestLoginToken() {
        // The theme config is rebuilt on every call, so a refresh picks up the current webHeight
        // and orientation and registers the custom views again.
        OneLoginHelper.with().requestToken(buildThemeConfig(), new AbstractOneLoginListener() {
            @Override
            public void onAuthActivityCreate(Activity activity) {
                LogUtil.info("OneLogin", "当前弹起授权页面:" + activity.getClass().getSimpleName());
                activityRef = new WeakReference<>(activity);
                if (authFailed) {
                    // 已经失败过，立即关闭
                    closeAuthPage();
                    return;
                }
                authPageOpen = true;
                notifyStatus(2, null, "");
            }

            @Override
            public void actionAfterStartActivityCalled() {
                // Turns off the opening animation of the auth activity once the SDK has started
                // it.
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.overridePendingTransition(0, 0);
                    }
                }

            }

            @Override
            public void onAuthActivityViewInit(TextView phoneNumTextView, TextView sloganTextView, TextView authBtnTextView, TextView loginOrSuccessTextView, TextView titleTextView, TextView checkTextView, CheckBox checkBoxView, RelativeLayout relativeLayout1, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, RelativeLayout relativeLayout4, LinearLayout linearLayout, RelativeLayout authBtnLayout, RelativeLayout switchViewLayout, ImageView navReturnImgView, ImageView logoImageView, LoadingImageView mLoadingImageView, GTGifView mGTGifView, GTContainerWithLifecycle mGTContainerWithLifecycle, GTVideoView mGTVideoView, ImageView switchImageView, FrameLayout mFrameLayout) {
                // Keeps only the status text and the login button layout for the success path, and
                // applies the pixel text sizes computed in buildThemeConfig.
                loginStatusTextRef = new WeakReference<>(loginOrSuccessTextView);
                loginButtonLayoutRef = new WeakReference<>(authBtnLayout);
                sloganTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                checkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                loginOrSuccessTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
            }

            @Override
            public void onPrivacyClick(String privacyName, String clauseName) {
                LogUtil.info("OneLogin", "当前点击了隐私条款名为：" + privacyName + "---地址为:" + clauseName);
                // Clause taps handled by the SDK go to the same dialog as the custom links, with
                // the second argument used as the url.
                showProtocolDialog(privacyName, clauseName);

            }

            @Override
            public void onLoginButtonClick() {
                LogUtil.info("OneLogin", "当前点击了登录按钮");
            }

            @Override
            public void onResult(JSONObject result) {
                LogUtil.info("OneLogin", "取号结果为：" + result.optInt("status"));
                try {
                    int status = result.getInt("status");
                    // loginSucceeded is set before anything else, so later link and button taps
                    // are ignored. Status 1 is sent as progress, and the page is left open while
                    // LoginManager receives the raw result string and the same callback.
                    if (status == 200) {
                        loginSucceeded = true;
                        notifyStatus(1, result, "");
                        if (loginStatusTextRef.get() != null) {
                            loginStatusTextRef.get().setText("正在登录");
                        }
                        if (loginButtonLayoutRef.get() != null) {
                            loginButtonLayoutRef.get().setBackgroundResource(R.drawable.onelogin_login_btn_bg2);
                        }

                        // 将取号结果交给登录流程
                        LoginManager.getInstance().loginWithToken(activity,result.toString(), callback);
                    } else {
                        String errorCode = result.getString("errorCode");
                        // These two codes return without reporting or closing, which leaves the
                        // page open and authPageOpen unchanged.
                        if ("-20301".equals(errorCode) || "-20302".equals(errorCode)) {
                            LogUtil.info("OneLogin", "用户点击返回键关闭了授权页面,设置了拦截，不关闭界面");
                            return;
                        }
                        // Code -20208 is reported as status 4 and every other code as -1. Both set
                        // authFailed, so a later onAuthActivityCreate closes the page at once.
                        if("-20208".equals(errorCode)){
                            notifyStatus(4, result, "");
                        }else{
                            notifyStatus(-1, result, "");
                        }
                        authFailed = true;
                        closeAuthPage();
                    }
                } catch (Exception e) {
                    // A result without a readable status or errorCode lands here and closes the
                    // page without sending anything to the callback.
                    e.printStackTrace();
                    closeAuthPage();
                }
            }
        });
    }

    /**
     * Shows protocol items from index 2 on as a centred line at offset 6. An item whose name and
     * url are both empty is replaced by the current operator's clause with its own prefix and
     * suffix, or dropped when the operator type is unknown.
     */
    private void addProtocolView() {
        if (loginData.protocols == null || loginData.protocols.size() <= 2) {
            return;
        }
        List<OneLoginData.ProtocolItem> protocols = new ArrayList<>();
        for (int i = 2; i < loginData.protocols.size(); i++) {
            OneLoginData.ProtocolItem item = loginData.protocols.get(i);
            if (TextUtils.isEmpty(item.name) && TextUtils.isEmpty(item.url)) {
                //因为name和url是空的，所以需要根据运营商获取当前对应的名称和url
                OneLoginData.ProtocolItem protocolItem = new OneLoginData.ProtocolItem();
                protocolItem.prefix = item.prefix;
                protocolItem.suffix = item.suffix;
                JSONObject currentOperatorInfo = OneLoginHelper.with().getCurrentNetworkInfo(AppContext.get());
                final String type = currentOperatorInfo.optString("operatorType", "0");
                LogUtil.info("OneLogin", "currentNetworkInfo type is " + type);
                switch (type) {
                    case "1":
                        //mobile
                        protocolItem.name = loginData.operatorCofig.mobile.name;
                        protocolItem.url = loginData.operatorCofig.mobile.url;
                        protocols.add(protocolItem);
                        break;
                    case "2":
                        //unicom
                        protocolItem.name = loginData.operatorCofig.unicom.name;
                        protocolItem.url = loginData.operatorCofig.unicom.url;
                        protocols.add(protocolItem);
                        break;
                    case "3":
                        //telecom
                        protocolItem.name = loginData.operatorCofig.telecom.name;
                        protocolItem.url = loginData.operatorCofig.telecom.url;
                        protocols.add(protocolItem);
                        break;
                }
            } else {
                protocols.add(item);
            }
        }
        // Nothing is registered when every extra item was dropped.
        if (protocols.size() <= 0) {
            return;
        }

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity.getApplication()).inflate(R.layout.view_onlogin_other_pro, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Offsets are in dp, so they are converted to pixels for the top margin inside the SDK's
        // root layout.
        layoutParams.setMargins(0, DensityUtils.dp2px(layoutOffsets[6]), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(layoutParams);
        SpannableString spannableString = buildClickableProtocols(protocols);
        TextView tv = view.findViewById(R.id.login_custom_pro);
        tv.setText(spannableString);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
        OneLoginHelper.with().addOneLoginRegisterViewConfig("view_onlogin_custom_pro", new AuthRegisterViewConfig.Builder().setView(view).setRootViewId(0).build());

    }

    /**
     * Adds one red text button per entry, except the entry whose text is the service-link phrase,
     * which addServiceLinkView shows instead. A tap reports status 3 with the button's id and
     * closes the page.
     */
    private void addOtherButtonsView() {
        List<OneLoginData.CustomBtn> otherBtns = loginData.otherBtns;
        if (otherBtns == null || otherBtns.size() <= 0) {
            return;
        }
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity.getApplication()).inflate(R.layout.view_onlogin_other, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtils.dp2px(layoutOffsets[4]), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(layoutParams);
        LinearLayout llRoot = view.findViewById(R.id.LLRoot);
        int size = loginData.otherBtns.size();
        for (int i = 0; i < size; i++) {
            final OneLoginData.CustomBtn customBtn = loginData.otherBtns.get(i);
            // Each button's text must be non-null, since equals is called on it.
            if(customBtn.text.equals("如有疑问，请联系在线客服")){
                continue;
            }
            TextView button = new TextView(AppContext.get());
            button.setText(customBtn.text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.parseColor("#F44336"));
            // 设置LinearLayout的布局参数
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The start margin follows the list index, not the visible position, so when entry 0
            // is the skipped service entry, the first shown button still gets the 32 dp margin.
            if (i > 0) {
                layoutParams2.setMarginStart(DensityUtils.dp2px(32.0F));
            }
            // 将按钮添加到LinearLayout
            llRoot.addView(button, layoutParams2);

            // 设置按钮的点击事件
            button.setOnClickListener(v -> onOtherBtnClick(customBtn, v));
        }
        OneLoginHelper.with().addOneLoginRegisterViewConfig("view_onlogin_other", new AuthRegisterViewConfig.Builder().setView(view).setRootViewId(0).build());
    }

    /**
     * Finds the first entry whose text is the service phrase and shows that phrase at offset 7,
     * with only its last four characters clickable. A tap reports status 3 with that entry's id
     * and closes the page, unless login has already succeeded.
     */
    private void addServiceLinkView() {
        if (loginData.otherBtns == null) {
            return;
        }
        int size = loginData.otherBtns.size();
        OneLoginData.CustomBtn kfButton=null;
        for (int i = 0; i < size; i++) {
            final OneLoginData.CustomBtn customBtn = loginData.otherBtns.get(i);
            if(customBtn.text.equals("如有疑问，请联系在线客服")){
                kfButton=customBtn;
                break;
            }
        }
        if (kfButton==null){
            return;
        }
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity.getApplication()).inflate(R.layout.view_onlogin_other_pro, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtils.dp2px(layoutOffsets[7]), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(layoutParams);
        final SpannableString spanString = new SpannableString("如有疑问，请联系在线客服");
        String serviceStr="在线客服";
        final OneLoginData.CustomBtn finalKfButton = kfButton;
        ClickableSpan clickSpan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (loginSucceeded) {
                    return;
                }
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                }
                notifyStatus(3, null, finalKfButton.btnId);
                closeAuthPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        //添加颜色色值
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#42A5F5")), 8, 8+serviceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(clickSpan, 8, 8+serviceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = view.findViewById(R.id.login_custom_pro);
        tv.setText(spanString);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
        OneLoginHelper.with().addOneLoginRegisterViewConfig("view_onlogin_custom_kf", new AuthRegisterViewConfig.Builder().setView(view).setRootViewId(0).build());

    }

    /**
     * Compares the display's real size with the size available to the app; a difference in either
     * dimension counts as a navigation bar, for example a real height of 2400 against 2270.
     */
    public boolean hasNavigationBar() {

        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Looks up the system dimension by name and returns 0 when the resource is missing or
     * hasNavigationBar is false.
     */
    public int getNavigationBarHeight() {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resourceId > 0 && hasNavigationBar() ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Turns on SDK logging, initializes the SDK with the app id from AppSettings and sets both
     * request timeouts to 8000.
     */
    public void initConfig(Context context) {
        OneLoginHelper.with()
                //log 开关
                .setLogEnable(true)
                //sdk 初始化
                .init(context, AppSettings.getOneLoginAppId())
                //设置预取号超时
                .setRequestTimeout(8000, 8000)
                .register(null);
    }

    /**
     * 关闭并重新拉起授权页
     */
    public void refreshAuthPage(int webHeight, int orientation) {
        // webHeight is stored even when no page is open, while orientation is updated only when a
        // page is open and about to be rebuilt.
        this.webHeight = webHeight;
        if (authPageOpen) {
            this.orientation = orientation;
            // Both dialogs are attached to the auth activity that is about to be dismissed, so
            // they are cancelled first.
            if (protocolDialog != null && protocolDialog.isShowing()) {
                protocolDialog.cancel();
            }
            if (privacyDialog != null && privacyDialog.isShowing()) {
                privacyDialog.cancel();
            }
            closeAuthPage();
            // The new request runs 100 ms later on the main thread. authPageOpen stays true across
            // the close, since closeAuthPage does not clear it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLoginToken();
                }
            }, 100);
        }
    }

    /**
     * 打开目标授权页
     */
    public void start(int webHeight, BaseActivity activity, OneLoginData loginData, JsCallback<String> callback) {
        // Resets the per-flow flags and defaults the data before requesting. A failed pre-fetch is
        // only logged, and requestToken is called either way.
        this.webHeight = webHeight;
        this.activity = activity;
        loginSucceeded = false;
        authFailed = false;
        this.loginData = fillDefaults(loginData);
        this.callback = callback;
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) {
            LogUtil.info("OneLogin", "预取号失败");
        } else {
            LogUtil.info("OneLogin", "预取号成功");
        }
        //拉起授权页
        LogUtil.info("OneLogin", "调用 requestToken()");
        requestLoginToken();
    }


    /** 关闭授权页 **/
    public void closeAuthPage() {
        // Dismisses through the SDK and turns off the closing animation if the auth activity is
        // still alive; it neither notifies the callback nor clears authPageOpen.
        LogUtils.debug("OneLogin", "sdkAtyClose()");
        // 关闭授权页方法
        OneLoginHelper.with().dismissAuthActivity();
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.overridePendingTransition(0, 0);
            }
        }

    }

    /**
     * Lets outside code correct authPageOpen, which refreshAuthPage depends on.
     */
    public void setAuthPageOpen(boolean opened) {
        authPageOpen = opened;
    }
}
