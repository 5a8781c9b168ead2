/*
 * Plain data returned at login: user ids, URLs, home keys, an install prompt, update info,
 * welcome-picture schedules and display settings. Only the welcome entries carry behavior, which
 * is a debug print.
 */
package com.dorsalio.app.model;

import app.util.LogUtil;

import java.util.List;

public class tagLoginInfor {
    public int status;
    public int isHttps;//0http1是https
    public String mainUrl;
    public String userId;
    public String encryptId;
    public String loginUrl;//登录的时候，会返回该url，作为h5页面当登录按钮
    public List<String> HomeKey;
    public tagInstallConfig HoldInstall;
    public tagUpdate updateInfo;
    public List<WelcomeConfig> welcomePicConfig;

    public int statusBar;
    public int noticeBar;
    public int viewFreshTime;


    public static class tagInstallConfig{
        public  String  name;
        public  String  Content;
        public  String  Pic;
    }

    public static class tagUpdate{
        public int updateType;          // 0:不更新；1：升级
        public String apkUrl;
        public String versionName;
        public String updateContent;
        public String apkSize;
        public long delayTime; //定时更新
    }

    public static class WelcomeConfig{
        public int id;
        public long begintime;
        public long endtime;
        public int stay;
        public String[] pic;


        /**
         * Joins pic with commas and wraps the result in brackets, so {"a","b"} logs as [a,b], and
         * a null or empty array logs as [].
         */
        public void printf(){
            String imgUrl = "";
            if (pic!=null){
                for (int i = 0; i < pic.length; i++) {
                    // The first element starts the string, so no leading comma appears.
                    if (i == 0) {
                        imgUrl = pic[i];
                    } else {
                        imgUrl = imgUrl + "," + pic[i];
                    }
                }
            }
            imgUrl = "["+imgUrl+"]";
            LogUtil.log("tag", "id："+id+"beginTime："+begintime+"   endTime："+endtime+"   picUrl："+imgUrl+"   stay："+stay);
        }


    }

}
