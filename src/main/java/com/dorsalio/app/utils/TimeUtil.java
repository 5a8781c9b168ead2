/*
 * Keeps the welcome-screen pictures ready for the next start. preloadPic saves the login answer's
 * configs in PrefsStore under "welcomePicConfig" and warms ImageLoader's cache with their
 * pictures. currentConfig later picks the config whose time window holds the present second. It
 * reads the in-memory login info first and the saved copy only when that is missing.
 * getDelayMillis turns the chosen config's stay into milliseconds.
 */
package com.dorsalio.app.utils;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagLoginInfor;
import com.google.gson.Gson;

import java.util.List;

import lib.common.core.image.ImageLoader;
import lib.common.core.util.JsonUtils;
import lib.common.core.util.PrefsStore;

/**
 * Splash pictures from the login answer: begintime and endtime are epoch seconds, stay is seconds.
 */
public class TimeUtil {

    /**
     * Keeps the configs for the next start's welcome view and fetches the pictures of every config
     * that has not ended yet into the image cache.
     */
    public static void preloadPic(List<tagLoginInfor.WelcomeConfig> configs) {
        // A null list returns before the save, so the copy saved by an earlier call stays in
        // place.
        if (configs == null) {
            return;
        }
        // The whole list, ended configs included, is saved before filtering, so currentConfig can
        // still read it when there is no login info.
        PrefsStore.getInstance().putString("welcomePicConfig", new Gson().toJson(configs));
        long now = TimeUtils.now() / 1000;
        for (tagLoginInfor.WelcomeConfig config : configs) {
            // A config is fetched up to and including its last second: endtime 1000 with now 1000
            // still loads. begintime is not checked here, so configs that start later are fetched
            // early.
            if (config.pic != null && config.endtime >= now) {
                for (String url : config.pic) {
                    // With no view and no listener, the call only fills the cache.
                    ImageLoader.loadImage(url, null, null);
                }
            }
        }
    }

    /**
     * The config in effect now, from the login answer, else from the last preload; null when none.
     */
    public static tagLoginInfor.WelcomeConfig currentConfig() {
        // A non-null welcomePicConfig wins even when it is empty; then no config is found and the
        // saved copy is not read. With nothing saved, getString gives null and fromJson gives
        // null.
        tagLoginInfor.WelcomeConfig[] configs = AppConfig.loginInfo != null && AppConfig.loginInfo.welcomePicConfig != null
                ? AppConfig.loginInfo.welcomePicConfig.toArray(new tagLoginInfor.WelcomeConfig[0])
                : JsonUtils.fromJson(PrefsStore.getInstance().getString("welcomePicConfig", null), tagLoginInfor.WelcomeConfig[].class);
        if (configs == null) {
            return null;
        }
        long now = TimeUtils.now() / 1000;
        for (tagLoginInfor.WelcomeConfig config : configs) {
            // Both ends are inclusive, and when windows overlap the first match in list order
            // wins.
            if (config.begintime <= now && now <= config.endtime) {
                return config;
            }
        }
        return null;
    }

    /**
     * How long the welcome view stays: the stay of the config in effect now, else none.
     */
    public static long getDelayMillis() {
        tagLoginInfor.WelcomeConfig config = currentConfig();
        // A stay of 3 gives 3000; the long literal makes the product a long.
        return config == null ? 0 : config.stay * 1000L;
    }
}
