/*
 * Plain record of one monitored app task, with a check for whether a reward dialog is due and a
 * one-line debug log of the key fields.
 */
package com.dorsalio.app.model;

import app.util.LogUtil;

public class AppMonitorModel {
    public String appId;//应用ID
    public String packageName;//包名
    public String platformPkg;//平台包名
    public boolean platformFlag;//平台标记
    public int taskType;//任务类型1快速答题2天天刮卡3红包来了5自定义任务10审核任务
    public int  mustPlayTime;//必须要玩得时长
    public String  appName;//apk名称
    public int  todayFinished;//ToDay2今日完成1
    public int  alreadyPlayTime;//已经玩的时长
    public long taskStartTime;//下载apk后，任务开始时间
    public String award;//奖励金币
    public String luckyTip;//抽奖提示


    //是否需要显示奖励弹窗
    public boolean needShowRewardDialog(){
        // Only task types 1, 2 and 10 qualify; type 3 or 5, for example, never shows the dialog.
        boolean needShow = taskType == 1 || taskType==2 || taskType==10;
        // Both conditions must hold: type 2 with todayFinished 1 gives true, and type 2 with
        // todayFinished 0 gives false.
        return needShow && todayFinished==1;
    }

    public void printData(){
        String data = "appId="+appId+",taskType="+taskType+",alreadyPlayTime="+alreadyPlayTime+",todayFinished="+todayFinished;
        LogUtil.log("tag", "AppMonitorModel ==" + data);
    }
}
