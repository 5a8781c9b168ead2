/*
 * Fields are read by name from JSON, case included: the task id fields, the submit tip, JTNum, the
 * demo pictures as tagPic and the extra fields as tagPicExtraInfor.
 */
package com.dorsalio.app.model;

import java.util.List;

/**
 * What ChoicePicActivity gets (Gson, extra "data"): the task and its screenshot slots.
 */
public class tagChoicePicModel {
    public int from;
    public String IDTask;
    public String IDJT;
    public String SubmitTip;
    public int JTNum;
    public List<tagPic> DemoPicList;
    public List<tagPicExtraInfor> OtherInfo;
}
