/*
 * Prepares process-wide configuration at startup: it fills the shared AppContext and
 * AppConfig/ApiConfig fields, then sets up the HTTP client, network and download loader, web
 * preferences, Umeng pre-init and one-login config. init is the entry point, and its order
 * matters, because the helper methods read values it has just stored (context, storage path, base
 * URL). On devices below Android 9 only the shared fields are filled and every SDK setup step is
 * skipped.
 */
package com.dorsalio.app.base;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import lib.common.core.app.MetaDataUtils;
import lib.common.core.event.EventCenter;
import lib.common.core.http.HttpUtil;
import lib.common.core.http.model.RequestConfig;
import lib.common.core.log.LogUtils;
import lib.common.core.network.NetworkManager;
import lib.common.core.network.config.NetworkConfig;
import lib.common.core.util.PrefsStore;
import c.d.a.a.g;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.config.LoaderConfig;
import com.fc.tjlib.base.AppContext;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.ui.webview.onelogin.OneLoginAuthManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;

public class AppInitializer {

    /**
     * Reads AppConfig.storagePath for both the network cache and the loader save path, so it must
     * run after init has set that field.
     */
    private static void initNetworkAndLoader() {
        NetworkConfig.Builder configBuilder = new NetworkConfig.Builder(AppContext.get());
        configBuilder.setCacheDir(AppConfig.storagePath);
        NetworkManager.init(configBuilder.build());

        LoaderConfig.Builder builder = new LoaderConfig.Builder(AppContext.get());
        // At most 2 download tasks run on 1 thread with a 10000 ms timeout. Wifi-only is
        // "nonWifiDown", which defaults to true, so downloads wait for wifi.
        LoaderConfig loaderConfig = builder
                .setMaxTaskCount(2)
                .setThreadCount(1)
                .setTimeout(10000)
                .setSavePath(AppConfig.storagePath)
                .setWifiOnly(PrefsStore.getInstance().getBoolean("nonWifiDown", true))
                .build();
        AppLoader.init(loaderConfig);
    }

    /**
     * Builds the login URL from ApiConfig.baseUrl, so baseUrl must already be set; with a retry
     * count of 0 a failed request is not re-sent.
     */
    private static void initLoginConfig() {
        RequestConfig httpConfig = new RequestConfig.Builder(AppContext.get())
                .setLoginUrl(ApiConfig.baseUrl + "/android/login")
                .setRetryCount(0)
                .build();
        HttpUtil.init(httpConfig);
    }

    /**
     * AppContext is initialised first because every later step, and the helpers it calls, read
     * AppContext.get().
     */
    public static void init(Application application) {
        AppContext.init(application.getApplicationContext());
        AppConfig.appContext = application.getApplicationContext();
        File storageDir = application.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the path then
        // falls back to the internal files directory.
        AppConfig.storagePath = (storageDir != null ? storageDir : application.getFilesDir()).getAbsolutePath();
        ApiConfig.baseUrl = MetaDataUtils.getMetaData("API_BASE_URL");
        // Calls getInstance only for its side effect, so the event hub exists before any SDK or
        // screen sends events.
        EventCenter.getInstance();
        // Below API 28 the rest of setup is skipped; BaseActivity.onResume shows a blocking exit
        // dialog on such devices, so none of these services are needed there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            return;
        }
        initLoginConfig();
        initNetworkAndLoader();
        initWebSettings();
        preInitUmeng();
        OneLoginAuthManager.getInstance().initConfig(application);
    }

    /**
     * Derives AppConfig.channel and then fully initialises Umeng. For example, a g.b value of
     * "fromabc" gives "abc", "xyz" stays "xyz", and an empty one falls back to the UMENG_CHANNEL
     * metadata with its first four characters dropped.
     */
    public static void initUmeng() {
        String umengChannel = MetaDataUtils.getMetaData("UMENG_CHANNEL");
        String appKey = MetaDataUtils.getMetaData("UMENG_APPKEY");
        String channel = g.b(AppContext.get());
        if (!TextUtils.isEmpty(channel)) {
            if (channel.startsWith("from")) {
                AppConfig.channel = channel.substring("from".length());
            } else {
                AppConfig.channel = channel;
            }
        } else {
            // The fallback drops four characters, the same count as "from".length() in the branch
            // above.
            AppConfig.channel = umengChannel.substring(4);
        }
        UMConfigure.init(AppContext.get(), appKey, AppConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    /**
     * Stores two fixed string flags in preferences, "1" and "0", under keys read by web code
     * elsewhere.
     */
    public static void initWebSettings() {
        PrefsStore.getInstance().putString("web_natGetUsageStatus", "1");
        PrefsStore.getInstance().putString("web_natSupportTTAd", "0");
    }

    /**
     * The TBS settings map must be passed to QbSdk before initX5Environment so it applies to that
     * initialisation; the callback only logs the two completion events.
     */
    public static void initX5() {
        LogUtils.debug("tag", "initX5");
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                LogUtils.debug("tag", "x5 Application onViewInitFinished:" + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.debug("tag", "x5 Application onCoreInitFinished");
            }
        };
        QbSdk.initX5Environment(AppContext.get(), callback);
    }

    /**
     * Uses the same channel derivation as initUmeng, but only calls UMConfigure.preInit; init
     * calls this at startup on Android 9 and above.
     */
    public static void preInitUmeng() {
        String umengChannel = MetaDataUtils.getMetaData("UMENG_CHANNEL");
        String appKey = MetaDataUtils.getMetaData("UMENG_APPKEY");
        String channel = g.b(AppContext.get());
        if (!TextUtils.isEmpty(channel)) {
            if (channel.startsWith("from")) {
                AppConfig.channel = channel.substring("from".length());
            } else {
                AppConfig.channel = channel;
            }
        } else {
            AppConfig.channel = umengChannel.substring(4);
        }
        UMConfigure.preInit(AppContext.get(), appKey, AppConfig.channel);
    }

}
