/*
 * Loads a task's details from the server and shows the task's web page, its demo pictures and a
 * notice, then hands screenshot selection to ChoicePicActivity. checkInit reads the appId and
 * taskType extras. loadData posts them to /android/appTaskDetail, and a successful reply goes to
 * showTaskDetail, which stores taskDetail, fills shared AppConfig values, builds picList and loads
 * the page. The click handlers and the event handler read taskDetail and picList, so they depend
 * on showTaskDetail having run. The activity listens to EventCenter between initViews and
 * onDestroy, and it finishes itself when the picker returns RESULT_OK for request code 1.
 */
package com.dorsalio.app.ui.task.high;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lib.common.core.event.EventCenter;
import lib.common.core.event.EventListener;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.util.JsonUtils;

import com.fc.tjlib.picViewer.PicItem;
import com.fc.tjlib.picViewer.PicViewer;
import com.google.gson.Gson;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.model.tagChoicePicModel;
import com.dorsalio.app.model.tagPic;
import com.dorsalio.app.model.tagTaskDetailInfo;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.ViewWeb;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HighPicTaskWebGalleryAty extends BaseActivity implements View.OnClickListener,
        EventListener {

    private ViewWeb webView;
    private Button exampleButton;
    private Button prePageButton;

    private RelativeLayout containerLayout;

    /**
     * Task id from the "appId" extra, sent as IDTask and passed again to showDiscardConfirm.
     */
    private String appId;
    /**
     * Set only by showTaskDetail, so it stays null until the detail request succeeds and parses.
     */
    private tagTaskDetailInfo taskDetail;
    private String taskType;

    private PicViewer picViewer;
    /**
     * Holds only the demo pictures that passed the checks in showTaskDetail; the picture viewer is
     * built from it on the first example click.
     */
    private List<PicItem> picList;

    /**
     * Keeps the msgId 22222 event from showing the task notice more than once.
     */
    private boolean noticeShown;

    @Override
    public void exitApp() {
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected boolean checkInit() {
        // Returns true when at least one of the two extras is non-empty: appId "12" with no
        // taskType passes. Both missing or empty gives false, and so does a null intent.
        if (getIntent() != null) {
            appId = getIntent().getStringExtra("appId");
            taskType = getIntent().getStringExtra("taskType");
            if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(taskType)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so onEvent only receives events between
        // those two calls.
        EventCenter.getInstance().register(this);

        setContentView(R.layout.activity_taskpic_shotweb);

        containerLayout = findViewById(R.id.containerRL);

        RelativeLayout refresh = findViewById(R.id.refresh);

        // Kept invisible until showTaskDetail has a parsed detail to show.
        containerLayout.setVisibility(View.INVISIBLE);

        ViewTitle title = findViewById(R.id.title);
        title.setup(this, "放弃", "应用任务详情");

        webView = findViewById(R.id.viewWeb);

        exampleButton = findViewById(R.id.example);
        Button choicePicButton = findViewById(R.id.shotPic);
        choicePicButton.setText("选择截图");
        prePageButton = findViewById(R.id.prePage);
        // Hidden at first because the web view has no history yet; prePage clicks and
        // onNetworkChanged update it afterwards.
        prePageButton.setVisibility(View.INVISIBLE);

        exampleButton.setOnClickListener(this);
        choicePicButton.setOnClickListener(this);
        prePageButton.setOnClickListener(this);
        refresh.setOnClickListener(this);
        exampleButton.setOnClickListener(this);

        webView.setLongClickEnabled(true);
    }

    @Override
    protected void loadData() {

        showNetLoading("/android/appTaskDetail", 1);

        Map<String, String> params = new HashMap<>();
        params.put("IDTask", appId);
        params.put("ForAppTaskType", taskType);

        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", params,
                new HttpCallback() {
                    @Override
                    public void onFailure(ApiResponse errorResponse, HttpResult originObj) {

                        hideNetLoading();

                        // Only error code 10 goes to TaskUtils.showRetryDialog; any other error just
                        // releases the timer.
                        if (errorResponse.getCode() == 10) {
                            TaskUtils.showRetryDialog(HighPicTaskWebGalleryAty.this,
                                    "/android/appTaskDetail", 1, originObj);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        hideNetLoading();

                        // A null result means the JSON could not be mapped; the user then gets a
                        // data error toast and the container stays invisible.
                        tagTaskDetailInfo taskDetailInfo = JsonUtils.fromJson(response,
                                tagTaskDetailInfo.class);

                        if (taskDetailInfo != null) {
                            showTaskDetail(taskDetailInfo);
                        } else {
                            ToastHelper.getInstance().showResourceToast(R.string.toast_error_data_analyze,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void showTaskDetail(tagTaskDetailInfo taskDetail) {

        this.taskDetail = taskDetail;
        // Time limit, screenshot directory and device support go into static AppConfig fields, so
        // they outlive this activity and hold the values of the last loaded task.
        AppConfig.timeLimit = taskDetail.TimeLimit;

        if (!TextUtils.isEmpty(taskDetail.NoticeMsg)) {
            // Shown whenever NoticeMsg is non-empty. It does not depend on the once-only task
            // notice in onEvent.
            showNoticeDialog(taskDetail.NoticeMsg);
        }

        AppConfig.screenshotsDir = taskDetail.ScreenshotsDir;
        AppConfig.deviceSupported = isDeviceSupported(taskDetail.limitList);

        picList = new ArrayList<>();
        // Stays true until one picture passes the checks, so a list holding only null or
        // zero-sized entries hides the example button just as an empty list does.
        boolean invalidPic = true;
        List<tagPic> demoList = taskDetail.DemoPicList;
        if (demoList != null && demoList.size() > 0) {
            for (int i = 0, size = taskDetail.DemoPicList.size(); i < size; i++) {
                tagPic pic = taskDetail.DemoPicList.get(i);
                if (pic == null) {
                    continue;
                }
                // Entries with no Src, or with a height or width of zero or less, are skipped; for
                // example, a picture with Width 0 is left out of picList.
                if (TextUtils.isEmpty(pic.Src) || pic.High <= 0 || pic.Width <= 0) {
                    continue;
                }
                invalidPic = false;
                PicItem viewerPic =
                        new PicItem();
                viewerPic.url = pic.Src;
                viewerPic.height = pic.High;
                viewerPic.width = pic.Width;
                picList.add(viewerPic);
            }
        }
        if (invalidPic) {
            // INVISIBLE hides the button but keeps its space in the layout.
            exampleButton.setVisibility(View.INVISIBLE);
        } else {
            exampleButton.setVisibility(View.VISIBLE);
        }

        containerLayout.setVisibility(View.VISIBLE);

        webView.loadUrl(this, taskDetail.JTUrl_AD,
                4);
    }

    @Override
    public void onEvent(int msgId, int param1, int param2, Object obj) {
        // 22222: request to show the app share once
        if (msgId == 22222) {

            // Shows the task notice at most once per activity. The flag is set only after the
            // checks, so an event that comes before the detail loads does not use up the one
            // chance.
            if (noticeShown) {
                return;
            }
            if (taskDetail == null || TextUtils.isEmpty(taskDetail.AppName)) {
                return;
            }

            noticeShown = true;

            TaskUtils.showTaskNotice(HighPicTaskWebGalleryAty.this,
                    1, taskDetail.AppName,
                    taskDetail.Logo);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable,
                                 String ip) {
        // Both arguments are ignored. A network change only refreshes whether the back-page button
        // shows, based on the web view's history.
        if (webView.canGoBack()) {
            prePageButton.setVisibility(View.VISIBLE);
        } else {
            prePageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoticeDialog(String msg) {
        // The button and back callbacks both only dismiss the dialog, so closing the notice has no
        // other effect.
        final DialogHelper dialog = new DialogHelper(HighPicTaskWebGalleryAty.this);
        dialog.create(1, new DialogCallback() {

            @Override
            public void onButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onBack() {
                dialog.dismiss();
            }
        });
        dialog.showRefusePic(msg);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 1 is the one used when starting ChoicePicActivity, so a successful pick
        // there finishes this activity too.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            exitApp();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The picture viewer gets the first chance to handle back, so an open viewer takes the
        // press before the discard confirmation is offered.
        if (picViewer != null && picViewer.handleBack()) {
            return;
        }

        onBackClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.example:

                if (picViewer == null) {
                    // Built once from the list held at that moment and reused afterwards, scrolled
                    // back to the first picture.
                    picViewer = new PicViewer(this, picList, 0,
                            AppConfig.screenWidth,
                            AppConfig.screenHeight);
                } else {
                    picViewer.showAt(0);
                }

                break;
            case R.id.shotPic:
                // Ignored while TaskUtils reports a submission in progress, so the picker is not
                // opened during a submit.
                if (TaskUtils.isSubmitting()) {
                    return;
                }

                // The task fields the picker needs are sent as one JSON string under "data". These
                // fields come from taskDetail, so this relies on the detail having loaded.
                Bundle bundle = new Bundle();
                tagChoicePicModel taskModel = new tagChoicePicModel();
                taskModel.from = 3;
                taskModel.IDTask = taskDetail.IDTask;
                taskModel.IDJT = taskDetail.IDJT;
                taskModel.SubmitTip = taskDetail.SubmitTip;
                taskModel.JTNum = taskDetail.JTNum;
                taskModel.DemoPicList = taskDetail.DemoPicList;
                taskModel.OtherInfo =taskDetail.OtherInfo;
                bundle.putString("data", new Gson().toJson(taskModel));
                ActivityUtils.startActivityForResult(this,ChoicePicActivity.class, 1,bundle);

                break;

            case R.id.prePage:
                // Visibility is recomputed only when a page was actually popped from the history.
                if (webView.goBackIfPossible()) {
                    if (webView.canGoBack()) {
                        prePageButton.setVisibility(View.VISIBLE);
                    } else {
                        prePageButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.refresh:
                if (webView != null) {
                    webView.reloadPage();
                }
                break;
        }
    }

    @Override
    public void onBackClick() {
        showDiscardConfirm(appId, taskType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to TaskUtils.release and leaves EventCenter, so no further event
        // reaches the destroyed activity.
        TaskUtils.release(this);
        EventCenter.getInstance().unregister(this);
    }

}
