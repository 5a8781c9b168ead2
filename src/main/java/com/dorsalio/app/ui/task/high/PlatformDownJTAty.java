/*
 * Runs one app-download task screen: it reads the task id and type from the intent, fetches the
 * task detail from /android/appTaskDetail and, in showTaskDetail, fills the views and registers a
 * DownloadTask with AppLoader. The screen guides the user through three steps with animated
 * arrows: copy the keyword, start the task, then choose pictures. As an AppLoader DownloadListener
 * and an EventCenter listener, it updates the start button and progress bar as download and
 * install callbacks arrive. Starting the task opens the market app and records monitoring data in
 * AppMonitorManager. Choosing pictures opens ChoicePicActivity, whose RESULT_OK, like a successful
 * discard through /android/appTaskDiscard, ends the screen through exitApp.
 */
package com.dorsalio.app.ui.task.high;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.core.app.AppInfoUtil;
import lib.common.core.event.EventCenter;
import lib.common.core.event.EventListener;
import lib.common.core.http.HttpUtil;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import app.net.callback.HttpCallback;
import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.tjlib.picViewer.PicItem;
import com.fc.tjlib.picViewer.PicViewer;
import com.google.gson.Gson;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.dotask.AppMonitorManager;
import com.dorsalio.app.model.AppMonitorModel;
import com.dorsalio.app.model.tagChoicePicModel;
import com.dorsalio.app.model.tagPic;
import com.dorsalio.app.model.tagTaskDetailInfo;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用下载类 任务
 */
public class PlatformDownJTAty extends BaseActivity implements EventListener, DownloadListener {
    /**
     * Task detail from the server; it stays null until loadData succeeds, which is why
     * handlePackageEvent, exitApp, onRefresh, onRestart and onResume check it before use.
     */
    private tagTaskDetailInfo taskInfo;
    private String taskId;
    /**
     * Parsed from the "taskType" extra; it is sent to the server, compared with monitor records
     * and matched against arg1 of what == 2 events.
     */
    private int taskType;
    private TextView nameView, rmbView, copyKeywordsView, taskStartView,
            exampleView, choicePicView, tipView, stepView;
    private ImageView iconView, arrowOne, arrowTwo, arrowThree, lineView;
    private ProgressBar downloadProgress;
    private TranslateAnimation arrowAnim;
    private ScrollView rootView;
    /**
     * Set when the task counts as finished today or when showReadyState runs; while it is false,
     * copying the keyword moves the guide arrow to the start button.
     */
    private boolean readyToStart;
    private Handler handler;
    /**
     * Decides whether download callbacks and onRestart rewrite the start button's text and
     * clickability.
     */
    private boolean taskStarted;//是否点击了开始任务
    /**
     * Demo pictures that passed validation in showTaskDetail; the PicViewer built on the first
     * example click shows this list.
     */
    private List<PicItem> demoPicItems;
    /**
     * Makes sure the task notice from a what == 22222 event is shown at most once per activity
     * instance.
     */
    private boolean noticeShown;
    /**
     * Created on the first example click and reused afterwards; onBackPressed lets it consume the
     * back key first.
     */
    private PicViewer picViewer;

    @Override
    protected boolean checkInit() {
        Intent intent = getIntent();
        if (null == intent) {
            return false;
        }
        taskId = intent.getStringExtra("appId");
        String type = intent.getStringExtra("taskType");
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(type)) {
            return false;
        }
        taskType = Integer.valueOf(type);
        // Used only by openMarketApp to post its delayed toast.
        handler = new Handler();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_platform_down_jt);
        // Both listeners are registered before any data loads, so callbacks can arrive while
        // taskInfo is still null; exitApp removes both.
        EventCenter.getInstance().register(this);
        AppLoader.addListener(this);
        ViewTitle viewTitle = findViewById(R.id.title);
        viewTitle.setup(this, "放弃", "应用任务详情");
        rootView = findViewById(R.id.rootContainer);
        // Content stays hidden until showTaskDetail has data; after a failed load it remains
        // invisible.
        rootView.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        rmbView = findViewById(R.id.rmb);
        tipView = findViewById(R.id.taskTip);
        lineView = findViewById(R.id.line);
        stepView = findViewById(R.id.taskStep);
        exampleView = findViewById(R.id.example);
        copyKeywordsView = findViewById(R.id.copyKeywords);
        taskStartView = findViewById(R.id.taskStart);
        choicePicView = findViewById(R.id.choicePic);
        arrowOne = findViewById(R.id.arrow1);
        arrowTwo = findViewById(R.id.arrow2);
        arrowThree = findViewById(R.id.arrow3);
        downloadProgress = findViewById(R.id.downProgress);
        // The three arrows share one animation instance, so showReadyState clears it from the
        // earlier arrows before starting it on arrowThree.
        arrowAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translateh);
    }

    @Override
    protected void loadData() {
        showNetLoading("/android/appTaskDetail", 1);
        Map<String, String> params = new HashMap<>();
        params.put("IDTask", taskId);
        params.put("ForAppTaskType", taskType + "");
        // Sends IDTask and ForAppTaskType; a response that parses to null shows a data error toast
        // and leaves the page hidden.
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                hideNetLoading();
                tagTaskDetailInfo taskDetailInfo = JsonUtils.fromJson(object, tagTaskDetailInfo.class);
                if (null != taskDetailInfo) {
                    showTaskDetail(taskDetailInfo);
                } else {
                    ToastHelper.getInstance().showResourceToast(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(ApiResponse resp, HttpResult err) {
                hideNetLoading();
                // Only code 10 offers the retry dialog; any other failure just hides the loading
                // indicator.
                if (resp.getCode() == 10) {
                    TaskUtils.showRetryDialog(PlatformDownJTAty.this, "/android/appTaskDetail", 1, err);
                }
            }
        });
    }

    /**
     * 展示应用内部数据
     *
     * @param data tagTaskDetailInfo
     */
    private void showTaskDetail(tagTaskDetailInfo data) {
        AppMonitorManager.getInstance().init();
        taskInfo = data;
        rootView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(taskInfo.Logo, iconView, new ImageLoadListener() {
            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                iconView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {

            }
        });
        nameView.setText(String.format(getResources().getString(R.string.pictask_taskname), taskInfo.Title));
        rmbView.setText(taskInfo.Gold);
        if (!TextUtils.isEmpty(data.Tips)) {
            tipView.setText(taskInfo.Tips);
        } else {
            // The tip and its divider line are hidden together when Tips is empty.
            tipView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // Content is HTML markup and is rendered with Html.fromHtml.
        stepView.setText(Html.fromHtml(taskInfo.Content));
        demoPicItems = new ArrayList<>();
        boolean hasPic = false;
        if (data.DemoPicList != null && data.DemoPicList.size() > 0) {
            int size = taskInfo.DemoPicList.size();
            LogUtil.log("tag", "data.DemoPicList size==" + size);
            for (int i = 0; i < size; i++) {
                tagPic dp = taskInfo.DemoPicList.get(i);
                // A picture is kept only if it has a non-empty Src and a positive height and
                // width; for example, three entries where one has Width 0 give two items, and the
                // example link is still shown.
                if (dp != null && !TextUtils.isEmpty(dp.Src) && dp.High > 0 && dp.Width > 0) {
                    PicItem item = new PicItem();
                    item.url = dp.Src;
                    item.height = dp.High;
                    item.width = dp.Width;
                    demoPicItems.add(item);
                    hasPic = true;
                }
            }
        }
        LogUtil.log("tag", "hasPic==" + hasPic);
        if (hasPic) {
            exampleView.setVisibility(View.VISIBLE);
        } else {
            exampleView.setVisibility(View.GONE);
        }
        copyKeywordsView.setText(String.format("复制关键字：%s", taskInfo.SearchKey));
        taskStartView.setText("开始任务");
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.INVISIBLE);
        // The download is keyed by DownloadUrl, the same key that getStatus, start, install,
        // cancel and refresh use later; installation starts automatically when the download
        // finishes.
        DownloadTask downloadInfo = new DownloadTask(taskInfo.MarketInfo.DownloadUrl)
                .setPackageName(taskInfo.MarketInfo.PackageName)
                .setId(taskInfo.IDTask)
                .setAutoInstall(true);
        AppLoader.addTask(downloadInfo);
        TaskClickListener clickListener = new TaskClickListener();
        exampleView.setOnClickListener(clickListener);
        copyKeywordsView.setOnClickListener(clickListener);
        taskStartView.setOnClickListener(clickListener);
        choicePicView.setOnClickListener(clickListener);
        //time 阀值
        AppConfig.timeLimit = taskInfo.TimeLimit;
        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)) {
            showNoticeDialog(taskInfo.NoticeMsg);
        }
        // TimeLimit, ScreenshotsDir and deviceSupported are written to static AppConfig fields
        // shared across the app, so each task that loads overwrites the values of the previous
        // one.
        AppConfig.screenshotsDir = taskInfo.ScreenshotsDir;
        //判断是否允许放入 任务
        AppConfig.deviceSupported = isDeviceSupported(taskInfo.limitList);
        arrowTwo.setVisibility(View.INVISIBLE);
        arrowThree.setVisibility(View.INVISIBLE);
        // If the task is already finished today, the screen jumps to the choose-picture step with
        // the start button active. Otherwise the guide begins at the copy-keyword arrow, and both
        // the start and choose-picture buttons are disabled.
        if (isTaskFinishedToday()) {
            readyToStart = true;
            taskStartView.setBackgroundResource(R.drawable.selector_shape_red);
            taskStartView.setClickable(true);
            showReadyState();
        } else {
            arrowOne.startAnimation(arrowAnim);
            setStartButtonEnabled(false);
            choicePicView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            choicePicView.setClickable(false);
        }
    }

    /**
     * Shows NoticeMsg in a one-button dialog of type 1; both the button and the back key only
     * dismiss it.
     */
    private void showNoticeDialog(String noticeMsg) {
        final DialogHelper dialog = new DialogHelper(this);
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
        dialog.showRefusePic(noticeMsg);
        dialog.show();
    }

    /**
     * Shown when the installed task app's signature differs from the stored one; the dialog cannot
     * be cancelled, so the user must choose cancel or uninstall the CredentialID package.
     */
    private void showUninstallDialog() {
        final DialogHelper dialog = new DialogHelper(this);
        dialog.create(2, new DialogCallback() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                AppInfoUtil.uninstallApp(PlatformDownJTAty.this, taskInfo.CredentialID);
            }
        });
        dialog.setTitle("任务提示");
        dialog.setContentText("请先卸载已安装的旧版本应用，才能开始任务。");
        dialog.setLeftButtonTextRes(R.string.dialog_btn_cancel);
        dialog.setRightButtonText("立即卸载");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 点击 开始下载
     */
    private void handleStartClick() {
        int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
        LogUtil.log("tag", "state===" + state);
        switch (state) {
            case 0:
            case 5:
                AppLoader.start(taskInfo.MarketInfo.DownloadUrl);
                if (downloadProgress.getVisibility() == View.INVISIBLE) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
                taskStartView.setClickable(false);
                // Resource 0 removes the background, so the button looks inactive until a callback
                // calls setStartButtonEnabled again.
                taskStartView.setBackgroundResource(0);
                break;
            case 6:
                Bitmap bitmap = TaskUtils.getInstallGuideBitmap();
                if (bitmap != null) {
                    TaskUtils.showInstallGuide(this, bitmap);
                } else {
                    AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
                }
                break;
            case 8:
                openMarketApp();
                break;
        }
    }

    /**
     * Carries alreadyPlayTime over only when the current monitor record has the same IDTask and
     * taskType; for example, a record for this task with 120 keeps 120, while a record for another
     * task resets it to 0. A new record is then started with the current time and todayFinished 0.
     */
    private void saveMonitorRecord() {
        int time = 0;
        AppMonitorModel model = AppMonitorManager.getInstance().getMonitorData();
        if (model != null && model.appId.equals(taskInfo.IDTask) && model.taskType == taskType) {
            time = model.alreadyPlayTime;
        }
        model = new AppMonitorModel();
        model.appId = taskInfo.IDTask;
        model.alreadyPlayTime = time;
        model.appName = taskInfo.AppName;
        model.award = taskInfo.Gold;
        model.taskType = taskType;
        model.taskStartTime = System.currentTimeMillis();
        model.mustPlayTime = taskInfo.OpenTime;
        model.packageName = taskInfo.CredentialID;
        model.todayFinished = 0;
        model.platformPkg = taskInfo.MarketInfo.PackageName;
        AppMonitorManager.getInstance().start(model);
    }

    /**
     * Called from showTaskDetail and onEvent; it moves the guide arrow from the first two steps to
     * the choose-picture button and enables that button.
     */
    private synchronized void showReadyState() {
        readyToStart = true;
        arrowOne.clearAnimation();
        arrowOne.setVisibility(View.INVISIBLE);
        arrowTwo.clearAnimation();
        arrowTwo.setVisibility(View.INVISIBLE);
        arrowThree.setVisibility(View.VISIBLE);
        arrowThree.startAnimation(arrowAnim);
        choicePicView.setBackgroundResource(R.drawable.selector_shape_red);
        choicePicView.setClickable(true);
    }

    /**
     * Reacts to an installed package. The market app package leads to openMarketApp. The task app
     * package stores its signature, which the start click compares later, and reports event 3.
     */
    private void handlePackageEvent(String packageName) {
        // Nothing to match before the task detail has loaded.
        if (taskInfo == null) {
            return;
        }
        if (packageName.equals(taskInfo.MarketInfo.PackageName)) {
            openMarketApp();
        } else if (packageName.equals(taskInfo.CredentialID)) {
            // The key combines CredentialID and IDTask, so each task keeps its own stored
            // signature for the same app.
            PrefsStore.getInstance().putLong("firstTime_" + taskInfo.CredentialID + "_" +
                    taskInfo.IDTask, TaskUtils.getSignature(getApplicationContext(), packageName));
            TaskUtils.reportEvent(taskType, 3, taskInfo.IDTask);
        }
    }

    /**
     * 放弃任务
     */
    private void discardTask() {
        if (null != taskInfo)
            AppLoader.cancel(taskInfo.MarketInfo.DownloadUrl);
        showNetLoading("/android/appTaskDiscard", 1);
        Map<String, String> params = new HashMap<>();
        params.put("IDTask", taskId);
        params.put("ForAppTaskType", taskType + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDiscard", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                hideNetLoadingForRequest("/android/appTaskDiscard");
                WebBridge.getInstance().sendResult(0, "");
                exitApp();
            }

            @Override
            public void onFailure(ApiResponse resp, HttpResult err) {
                hideNetLoadingForRequest("/android/appTaskDiscard");

                if (resp.getCode() == 10) {
                    TaskUtils.showRetryDialog(PlatformDownJTAty.this, "/android/appTaskDiscard", 1, err);
                } else if (resp.getCode() == -1) {
                    WebBridge.getInstance().sendResult(0, "");
                    exitApp();
                }
            }
        });
    }

    /**
     * True only when a monitor record exists with todayFinished == 1; the record's task id is not
     * compared here.
     */
    private boolean isTaskFinishedToday() {
        AppMonitorModel model = AppMonitorManager.getInstance().getMonitorData();
        return model != null && model.todayFinished == 1;
    }

    /**
     * 打开跳转市场应用
     */
    private void openMarketApp() {
        TaskUtils.reportEvent(taskType, 4, taskInfo.IDTask);
        saveMonitorRecord();
        tagTaskDetailInfo.TagPlatformInfo marketInfo = taskInfo.MarketInfo;
        boolean isOpenDetailed = marketInfo.JumpDetail != 0 &&
                TaskUtils.openMarketDetail(PlatformDownJTAty.this, marketInfo.PackageName, taskInfo.CredentialID);
        if (!isOpenDetailed) {
            AppInfoUtil.launchApp(PlatformDownJTAty.this, taskInfo.MarketInfo.PackageName);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showToast("请按任务要求完成任务", Toast.LENGTH_LONG);
            }
        }, 1000);
    }

    private void setStartButtonEnabled(boolean enabled) {
        if (enabled) {
            taskStartView.setBackgroundResource(R.drawable.selector_shape_red);
            taskStartView.setClickable(true);
        } else {
            taskStartView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            taskStartView.setClickable(false);
        }
    }

    @Override
    public void exitApp() {
        AppLoader.removeListener(this);
        EventCenter.getInstance().unregister(this);
        if (taskInfo != null)
            AppLoader.cancel(taskInfo.MarketInfo.DownloadUrl);
        AppMonitorManager.getInstance().clear();
        ActivityUtils.finishActivity(PlatformDownJTAty.this);
    }

    @Override
    public void onBackClick() {
        final DialogHelper dialog = new DialogHelper(this);
        dialog.create(2, new DialogCallback() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                discardTask();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
            }
        });
        dialog.showDiscard(false, false);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Retries the install when the download is at status 6, the state that handleStartClick
        // also handles by installing.
        if (taskInfo != null && AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl) == 6) {
            AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
        }
    }

    @Override
    public void onWaiting(DownloadTask info) {

    }

    @Override
    public void onPending(DownloadTask info) {

    }

    @Override
    public void onStart(DownloadTask info) {
        // Re-enables the button only after the user has pressed start, then reports event 1 with
        // the download's id.
        if (taskStarted) {
            setStartButtonEnabled(true);
        }
        TaskUtils.reportEvent(taskType, 1, info.getId());
    }

    @Override
    public void onInstalling(DownloadTask info) {
        downloadProgress.setVisibility(View.INVISIBLE);
        taskStartView.setText("安装中");
        taskStartView.setBackgroundResource(R.drawable.selector_shape_red);
        taskStartView.setClickable(false);
    }

    @Override
    public void onDownloadComplete(DownloadTask info) {
        downloadProgress.setVisibility(View.INVISIBLE);
        setStartButtonEnabled(true);
        // Reports event 2 using taskInfo rather than the callback's task id.
        TaskUtils.reportEvent(taskType, 2, taskInfo.IDTask);
    }

    @Override
    public void onLaunch(DownloadTask info) {
    }

    @Override
    public void onUninstalled(DownloadTask info) {
    }

    @Override
    public void onPaused(DownloadTask info) {
    }

    @Override
    public void onCancelled(DownloadTask info) {
    }

    @Override
    public void onRetry(DownloadTask info) {
    }

    @Override
    public void onInstallRequest(DownloadTask info) {
        Bitmap bitmap = TaskUtils.getInstallGuideBitmap();
        if (bitmap != null) {
            TaskUtils.showInstallGuide(this, bitmap);
        } else {
            AppLoader.install(info.getUrl());
        }
    }

    @Override
    public void onProgress(DownloadTask info, long current, long total) {
        // Locks the button on every update; the text shows progress only after start was pressed,
        // and the bar takes the integer from getProgress.
        taskStartView.setClickable(false);
        int pro = TaskUtils.getProgress(total, current);
        if (taskStarted) {
            taskStartView.setText(TaskUtils.getProgressText(total, current));
        }
        downloadProgress.setProgress(pro);
    }

    @Override
    public void onError(DownloadTask info, DownloadError error) {
        TaskUtils.handleDownloadError(this, info, error);
    }


    @Override
    public void onInstalled(DownloadTask info, String packageName) {
        handlePackageEvent(packageName);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        // For what == 2, the ready step is shown only when arg1 matches this screen's taskType.
        // For what == 22222, noticeShown is set only when AppName is known, so a later event can
        // still show the notice.
        if (what == 2) {
            if (arg1 == taskType) {
                showReadyState();
            }
        } else if (what == 22222) {
            if (noticeShown) return;
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.AppName)) {
                noticeShown = true;
                TaskUtils.showTaskNotice(this, 1, taskInfo.AppName, taskInfo.Logo);
            }
        }
    }

    @Override
    public void onIdleState(DownloadTask info) {
        downloadProgress.setVisibility(View.INVISIBLE);
        setStartButtonEnabled(true);
    }

    @Override
    public void onInstalledState(DownloadTask info) {
        // After the user has pressed start, the label changes to continue and the progress bar is
        // hidden; in either case the button becomes clickable.
        if (taskStarted) {
            taskStartView.setText("继续任务");
            downloadProgress.setVisibility(View.INVISIBLE);
        }
        setStartButtonEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in the choose-picture branch; any
        // other result leaves the screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            exitApp();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener handles four views by id; all branches read taskInfo without a check, which
     * relies on the listeners being attached only in showTaskDetail.
     */
    class TaskClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.copyKeywords) { // 复制关键字
                arrowOne.clearAnimation();
                arrowOne.setVisibility(View.INVISIBLE);
                TaskUtils.copyToClipboard(taskInfo.SearchKey, "复制关键字成功，点击【开始任务】");
                setStartButtonEnabled(true);
                // When the task is already ready, the arrow stays on the choose-picture button
                // instead of moving to start.
                if (!readyToStart) {
                    arrowTwo.setVisibility(View.VISIBLE);
                    arrowTwo.startAnimation(arrowAnim);
                }
            } else if (id == R.id.taskStart) { // 开始任务
                taskStarted = true;
                // If the task app is installed, its current signature must equal the stored one. A
                // missing stored value reads as 0L, so the uninstall dialog appears unless the
                // signature is also 0; an app that is not installed goes straight to
                // handleStartClick.
                if (AppInfoUtil.isInstalled(taskInfo.CredentialID)) {
                    long signature1 = PrefsStore.getInstance().getLong(
                            "firstTime_" + taskInfo.CredentialID + "_" + taskInfo.IDTask, 0L);
                    long signature2 = TaskUtils.getSignature(getApplicationContext(), taskInfo.CredentialID);
                    if (signature1 == signature2) {
                        handleStartClick();
                    } else {
                        showUninstallDialog();
                    }
                } else {
                    handleStartClick();
                }
            } else if (id == R.id.choicePic) {  // 开始选图
                // Ignores clicks while a submission is in progress, so two picture screens cannot
                // open at once.
                if (TaskUtils.isSubmitting()) return;
                tagChoicePicModel jtModel = new tagChoicePicModel();
                jtModel.from = 5;
                jtModel.IDTask = taskInfo.IDTask;
                jtModel.IDJT = taskInfo.IDJT;
                jtModel.SubmitTip = taskInfo.SubmitTip;
                jtModel.JTNum = taskInfo.JTNum;
                jtModel.DemoPicList = taskInfo.DemoPicList;
                jtModel.OtherInfo = taskInfo.OtherInfo;
                // The task fields are serialised to JSON and passed under the "data" key with
                // request code 1, which onActivityResult checks.
                String str = new Gson().toJson(jtModel);
                Bundle bundle = new Bundle();
                bundle.putString("data", str);
                ActivityUtils.startActivityForResult(PlatformDownJTAty.this, ChoicePicActivity.class, 1, bundle);
            } else if (id == R.id.example) { // 查看示例图片
                // The first click builds the viewer at index 0 with the screen size; later clicks
                // reopen it at index 0.
                if (picViewer == null) {
                    picViewer = new PicViewer(
                            PlatformDownJTAty.this, demoPicItems, 0, AppConfig.screenWidth, AppConfig.screenHeight);
                } else {
                    picViewer.showAt(0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open picture viewer consumes the back key; otherwise the discard confirmation
        // appears.
        if (picViewer != null && picViewer.handleBack()) return;
        onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskUtils.release(this);
        // Removes the AppLoader listener here as well, so finishing without exitApp does not leave
        // this activity registered.
        AppLoader.removeListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return after starting the task, the label changes to continue and the status of
        // DownloadUrl is refreshed, which lets AppLoader update the button through its callbacks.
        if (taskStarted) {
            taskStartView.setText("继续任务");
            taskStartView.setClickable(true);
            if (taskInfo != null && taskInfo.MarketInfo != null) {
                AppLoader.refresh(taskInfo.MarketInfo.DownloadUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the monitor thread whenever the screen comes back to the foreground after the
        // detail has loaded.
        if (taskInfo != null) {
            AppMonitorManager.getInstance().stopThread();
        }
    }


}
