package com.dorsalio.app.utils;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagLoginInfor;

import java.util.List;

import lib.common.core.image.ImageLoader;

/**
 * Splash pictures from the login answer: begintime and endtime are epoch seconds, stay is seconds.
 */
public class TimeUtil {

    /**
     * Fetches the pictures of every config that has not ended yet into the image cache.
     */
    public static void preloadPic(List<tagLoginInfor.WelcomeConfig> configs) {
        if (configs == null) {
            return;
        }
        long now = TimeUtils.now() / 1000;
        for (tagLoginInfor.WelcomeConfig config : configs) {
            if (config.pic != null && config.endtime >= now) {
                for (String url : config.pic) {
                    ImageLoader.loadImage(url, null, null);
                }
            }
        }
    }

    /**
     * How long the welcome view stays: the stay of the config in effect now, else none.
     */
    public static long getDelayMillis() {
        if (AppConfig.loginInfo == null || AppConfig.loginInfo.welcomePicConfig == null) {
            return 0;
        }
        long now = TimeUtils.now() / 1000;
        for (tagLoginInfor.WelcomeConfig config : AppConfig.loginInfo.welcomePicConfig) {
            if (config.begintime <= now && now <= config.endtime) {
                return config.stay * 1000L;
            }
        }
        return 0;
    }
}
