/*
 * Plain fields for one task's detail. DemoPicList, OtherInfo, IDTask, IDJT, SubmitTip and JTNum
 * match tagChoicePicModel by name and type, so they can be copied across field by field.
 */
package com.dorsalio.app.model;

import java.util.List;

/**
 * Body of /android/appTaskDetail.
 */
public class tagTaskDetailInfo {
    public String IDTask;
    public String IDJT;
    public String AppName;
    public String Title;
    public String Logo;
    public String Gold;
    public String Content;
    public String Tips;
    public String luckyTip;
    public String stepTips;
    public String finishStep;
    public String extraTaskTip;
    public String GoodContent;
    public String SearchKey;
    public String NoticeMsg;
    public String SubmitTip;
    public int JTNum;
    public String JTUrl_AD;
    public String JTUrl_Allow;
    public int TimeLimit;
    public String ScreenshotsDir;
    public List<TagModelVersion> limitList;
    public List<tagPic> DemoPicList;
    public List<tagPicExtraInfor> OtherInfo;
    public String CredentialID;
    public String UrlDownload;
    public int RequestTime;
    public int OpenTime;
    public TagPlatformInfo MarketInfo;
    public List<TagSignDetail> SignDetail;

    /**
     * One model and version pair in limitList.
     */
    public static class TagModelVersion {
        public String model;
        public String version;
    }

    /**
     * A download url, a package name and an int JumpDetail, held in MarketInfo.
     */
    public static class TagPlatformInfo {
        public String DownloadUrl;
        public String PackageName;
        public int JumpDetail;
    }

    /**
     * Each SignDetail entry carries only an int State.
     */
    public static class TagSignDetail {
        public int State;
    }
}
