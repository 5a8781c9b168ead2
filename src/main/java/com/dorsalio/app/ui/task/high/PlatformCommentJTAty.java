/*
 * Shows the detail page of one app task, chosen by the appId and taskType intent extras, and walks
 * the user through copying a comment, downloading, installing and opening the app, and choosing
 * screenshots to submit. loadData posts to the task-detail endpoint, and bindTaskInfo fills the
 * views, registers the download with AppLoader and decides which of three animated arrows and
 * which buttons are active. After that, AppLoader callbacks and EventCenter events change the
 * button text, the progress bar and the arrows, with taskStarted and finished as the shared flags.
 * exitApp unregisters both listeners, cancels the download, clears the app monitor and finishes
 * the page; discardTask tells the server first and then calls exitApp.
 */
package com.dorsalio.app.ui.task.high;

import android.app.Activity;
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
import lib.common.core.event.EventListener;
import lib.common.core.event.EventCenter;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;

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
 * Is both the EventCenter listener and the AppLoader download listener for its own task,
 * registering itself with both in initViews.
 */
public class PlatformCommentJTAty extends BaseActivity implements EventListener, DownloadListener {
    private ScrollView rootContainer;
    private ImageView icon;
    private TextView nameText, rmbText;
    private TextView taskTipText;
    private TextView taskStepText;
    private ImageView lineView;
    private TextView exampleButton;
    private TextView copyCommentsButton;
    private ImageView arrowFirst, arrowSecond, arrowThird;
    private TextView taskStartButton;
    private TextView choicePicButton;

    /**
     * Task id sent as IDTask to the detail and discard endpoints; it is read from the intent,
     * while download, monitor and report calls use taskInfo.IDTask from the server.
     */
    private String appId;
    /**
     * Parsed from the string extra in checkInit; it is sent as ForAppTaskType, passed to every
     * reportEvent call, and compared with the event arg1 and with the saved monitor model.
     */
    private int taskType;
    /**
     * Stays null until the detail request succeeds; the click handler is attached only after it is
     * set, so handleDownloadState and openApp can read it directly.
     */
    private tagTaskDetailInfo taskInfo;
    private ProgressBar downloadProgress;
    /**
     * Holds only the demo pictures that pass the checks in bindTaskInfo, and is handed to
     * PicViewer on the first tap of the example button.
     */
    private List<PicItem> picList;
    /**
     * Set either by isTodayFinished in bindTaskInfo or by markFinished when a submit event
     * arrives; once it is true, copying the comment no longer moves the arrow to the start button.
     */
    private boolean finished;   // 是否已经提交图了

    private boolean appNameShown,   // app名称是否展示成功
            taskStarted;    // 任务是否启动
    /**
     * Created in checkInit and used only by openApp, to post the screenshot reminder toast one
     * second later.
     */
    private Handler handler;
    /**
     * Built on the first tap of the example button and reused after that; onBackPressed gives it
     * the first chance to consume back.
     */
    private PicViewer picViewer;
    /**
     * One animation, loaded in initViews, which the code starts on whichever arrow marks the
     * current step.
     */
    private TranslateAnimation slideAnimation;  // 箭头动画

    /**
     * A single instance is attached to all four buttons in bindTaskInfo and tells them apart by
     * view id.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Copying the comment is the first step: the first arrow stops and hides, the copy
            // shows its toast text, and the start button becomes usable.
            if (v.getId() == R.id.copyComments) {
                arrowFirst.clearAnimation();
                arrowFirst.setVisibility(View.GONE);
                TaskUtils.copyToClipboard(taskInfo.GoodContent, "复制评论成功，点击【开始任务】");
                setStartEnabled(true);
                if (!finished) {
                    arrowSecond.setVisibility(View.VISIBLE);
                    arrowSecond.startAnimation(slideAnimation);
                }
            } else if (v.getId() == R.id.taskStart) {
                // Set before handling the state, so onProgress, onInstalledState, onStart and
                // onRestart treat the download as started by the user.
                taskStarted = true;
                handleDownloadState();
            } else if (v.getId() == R.id.choicePic) {
                // isFastClick stops a quick double tap from opening the picture chooser twice.
                if (!TaskUtils.isFastClick()) {
                    // Packs the task ids, submit tip, demo pictures and extra info into a model,
                    // which is passed as JSON under the "data" key to ChoicePicActivity.
                    tagChoicePicModel choicePicModel = new tagChoicePicModel();
                    choicePicModel.from = 4;
                    choicePicModel.IDTask = taskInfo.IDTask;
                    choicePicModel.IDJT = taskInfo.IDJT;
                    choicePicModel.SubmitTip = taskInfo.SubmitTip;
                    choicePicModel.JTNum = taskInfo.JTNum;
                    choicePicModel.DemoPicList = taskInfo.DemoPicList;
                    choicePicModel.OtherInfo = taskInfo.OtherInfo;

                    Gson gson = new Gson();
                    String json = gson.toJson(choicePicModel);

                    Bundle bd = new Bundle();
                    bd.putString("data", json);

                    // Request code 1 is the one onActivityResult checks; a RESULT_OK reply closes
                    // this page through exitApp.
                    ActivityUtils.startActivityForResult(PlatformCommentJTAty.this,
                            ChoicePicActivity.class, 1, bd);
                }
            } else if (v.getId() == R.id.example) {
                // The first tap builds the viewer at picture 0 with the screen size stored in
                // AppConfig; later taps jump the same viewer back to picture 0.
                if (picViewer == null) {
                    picViewer = new PicViewer(PlatformCommentJTAty.this, picList, 0,
                            AppConfig.screenWidth, AppConfig.screenHeight);
                } else {
                    picViewer.showAt(0);
                }
            }
        }
    }

    @Override
    protected boolean checkInit() {
        // Reads the two extras; a missing intent also returns false.
        if (getIntent() != null) {
            appId = getIntent().getStringExtra("appId");
            String strTaskType = getIntent().getStringExtra("taskType");
            // Returns false when either extra is empty.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(strTaskType)) {
                return false;
            } else {
                // The task type arrives as a string and is parsed to an int here; the handler is
                // created only when both extras are present.
                taskType = Integer.valueOf(strTaskType);
            }
            handler = new Handler();
            return true;
        }
        return false;
    }

    @Override
    protected void initViews(Bundle b) {
        setContentView(R.layout.activity_platform_commentjt);
        // Both registrations happen before any data is loaded; exitApp removes both, and onDestroy
        // removes the AppLoader one again.
        EventCenter.getInstance().register(this);
        AppLoader.addListener(this);
        ViewTitle viewTitle = findViewById(R.id.title);
        viewTitle.setup(this, "放弃", "应用任务详情");

        rootContainer = findViewById(R.id.rootContainer);
        // Hidden until bindTaskInfo makes it visible, so an empty page is not shown while loading
        // or after a failed load.
        rootContainer.setVisibility(View.INVISIBLE);

        icon = findViewById(R.id.icon);
        nameText = findViewById(R.id.name);
        rmbText = findViewById(R.id.rmb);
        taskTipText = findViewById(R.id.taskTip);
        lineView = findViewById(R.id.line);
        taskStepText = findViewById(R.id.taskStep);
        exampleButton = findViewById(R.id.example);
        copyCommentsButton = findViewById(R.id.copyComments);
        taskStartButton = findViewById(R.id.taskStart);
        choicePicButton = findViewById(R.id.choicePic);
        arrowFirst = findViewById(R.id.arrow1);
        arrowSecond = findViewById(R.id.arrow2);
        arrowThird = findViewById(R.id.arrow3);
        downloadProgress = findViewById(R.id.downProgress);
        // The loaded animation is cast to TranslateAnimation, so R.anim.translateh has to define a
        // translate animation.
        slideAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translateh);
    }

    @Override
    protected void loadData() {
        // The path and 1 match the arguments given to showRetryDialog below.
        showNetLoading("/android/appTaskDetail", 1);
        // The body carries appId and taskType, the latter turned into a string by concatenation.
        Map<String, String> m = new HashMap<>();
        m.put("IDTask", appId);
        m.put("ForAppTaskType", taskType + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail",
                m, new HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject joResult) {
                        hideNetLoading();
                        // When parsing fails, only a toast is shown and the content stays
                        // invisible.
                        tagTaskDetailInfo taskDetailInfo = JsonUtils.fromJson(joResult, tagTaskDetailInfo.class);
                        if (taskDetailInfo != null) {
                            bindTaskInfo(taskDetailInfo);
                        } else {
                            ToastHelper.getInstance().showResourceToast(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(ApiResponse apiResponse, HttpResult httpResult) {
                        hideNetLoading();
                        // Only code 10 offers a retry dialog; any other failure just hides the
                        // loading view.
                        if (apiResponse.getCode() == 10) {
                            TaskUtils.showRetryDialog(PlatformCommentJTAty.this,
                                    "/android/appTaskDetail", 1, httpResult);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // When the refreshed status of this task's URL is 6, install is called again, as
        // handleDownloadState does for status 6 when there is no guide image.
        if (taskInfo != null && AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl) == 6) {
            AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
        }
    }

    @Override
    public void onBackClick() {
        // The left button runs discardTask and the right one only closes the dialog.
        final DialogHelper dh = new DialogHelper(PlatformCommentJTAty.this);
        dh.create(2, new DialogCallback() {
            @Override
            public void onLeftClick() {
                dh.dismiss();
                discardTask();
            }

            @Override
            public void onRightClick() {
                dh.dismiss();
            }
        });
        dh.showDiscard(false, false);
        dh.show();
    }

    /**
     * Enabled means the red selector and clickable, disabled means the gray shape and not
     * clickable; handleDownloadState clears the background to 0 instead while a download starts.
     */
    private void setStartEnabled(boolean enable) {
        if (enable) {
            taskStartButton.setBackgroundResource(R.drawable.selector_shape_red);
            taskStartButton.setClickable(true);
        } else {
            taskStartButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            taskStartButton.setClickable(false);
        }
    }

    // 任务详情页面显示通知的对话框
    private void showNotice(String noticeMsg) {
        // Both the button and back only dismiss the dialog, so the notice has no effect on the
        // task.
        final DialogHelper dh = new DialogHelper(this);
        dh.create(1, new DialogCallback() {
            @Override
            public void onButtonClick() {
                dh.dismiss();

            }

            @Override
            public void onBack() {
                dh.dismiss();
            }
        });
        dh.showRefusePic(noticeMsg);
        dh.show();
    }

    private void bindTaskInfo(tagTaskDetailInfo taskDetailInfo) {
        // Initialises the monitor manager before isTodayFinished and saveMonitorModel read its
        // data.
        AppMonitorManager.getInstance().init();
        taskInfo = taskDetailInfo;
        if (!TextUtils.isEmpty(taskInfo.AppName)) {
            // This first notice does not set appNameShown, so one event 22222 can still show it
            // once more through onEvent.
            TaskUtils.showTaskNotice(PlatformCommentJTAty.this, 1,
                    taskInfo.AppName, taskInfo.Logo);
        }

        rootContainer.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(taskInfo.Logo,
                icon, new ImageLoadListener() {

                    @Override
                    public void onLoadFailed(String uri, View view, String reason) {

                    }

                    @Override
                    public void onLoadComplete(String uri,
                                               View view, Bitmap loadedImage) {
                        icon.setImageBitmap(loadedImage);
                    }
                });

        nameText.setText(String.format(getResources().getString(R.string.pictask_taskname),
                taskInfo.Title));
        rmbText.setText(taskInfo.Gold);

        // An empty tip hides both the tip text and its divider line.
        if (!TextUtils.isEmpty(taskInfo.Tips)) {
            taskTipText.setText(taskInfo.Tips);
        } else {
            taskTipText.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        taskStepText.setText(Html.fromHtml(taskInfo.Content));

        boolean picExampleEnable = false;
        picList = new ArrayList<PicItem>();
        // Keeps only pictures that have a Src and a positive height and width; with three items
        // where one has Width 0, two go into picList and the example button shows, and if none
        // pass, the button is hidden.
        if (taskInfo.DemoPicList != null &&
                taskInfo.DemoPicList.size() > 0) {
            int picExampleSize = taskInfo.DemoPicList.size();
            for (int i = 0; i < picExampleSize; i++) {
                tagPic tagPic = taskInfo.DemoPicList.get(i);
                if (tagPic != null && !TextUtils.isEmpty(tagPic.Src)
                        && tagPic.High > 0 && tagPic.Width > 0) {
                    PicItem picItem = new PicItem();
                    picItem.url = tagPic.Src;
                    picItem.height = tagPic.High;
                    picItem.width = tagPic.Width;
                    picList.add(picItem);
                    picExampleEnable = true;
                }
            }
        }

        if (picExampleEnable) {
            exampleButton.setVisibility(View.VISIBLE);
        } else {
            exampleButton.setVisibility(View.GONE);
        }

        copyCommentsButton.setText("复制评论");
        taskStartButton.setText("开始任务");
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.INVISIBLE);

        // The task is keyed by its download URL, which getStatus, start, install, refresh and
        // cancel all use later; auto-install is turned on.
        DownloadTask appInfo = new DownloadTask(taskInfo.MarketInfo.DownloadUrl)
                .setPackageName(taskInfo.MarketInfo.PackageName)
                .setId(taskInfo.IDTask)
                .setAutoInstall(true);
        AppLoader.addTask(appInfo);

        ClickHandler clickHandler = new ClickHandler();
        exampleButton.setOnClickListener(clickHandler);
        copyCommentsButton.setOnClickListener(clickHandler);
        taskStartButton.setOnClickListener(clickHandler);
        choicePicButton.setOnClickListener(clickHandler);

        // These values go into the AppConfig globals so that other code can read them.
        AppConfig.timeLimit = taskInfo.TimeLimit;
        if (!TextUtils.isEmpty(taskInfo.NoticeMsg)) {
            showNotice(taskInfo.NoticeMsg);
        }

        AppConfig.screenshotsDir = taskInfo.ScreenshotsDir;
        AppConfig.deviceSupported = isDeviceSupported(taskInfo.limitList);

        if (isTodayFinished()) {
            finished = true;
        }

        // Four layouts: with no comment text, the copy step is skipped and start is enabled;
        // finished moves the arrow to the picture button and enables it; otherwise the first
        // pending step gets the arrow, and with comment text the start button stays disabled until
        // the copy.
        if (TextUtils.isEmpty(taskInfo.GoodContent)) {
            copyCommentsButton.setVisibility(View.GONE);
            arrowFirst.setVisibility(View.GONE);
            setStartEnabled(true);
            if (finished) {
                arrowSecond.setVisibility(View.INVISIBLE);
                arrowThird.setVisibility(View.VISIBLE);
                arrowThird.startAnimation(slideAnimation);
                choicePicButton.setBackgroundResource(R.drawable.selector_shape_red);
                choicePicButton.setClickable(true);
            } else {
                arrowSecond.setVisibility(View.VISIBLE);
                arrowSecond.startAnimation(slideAnimation);
                arrowThird.setVisibility(View.INVISIBLE);
                choicePicButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
                choicePicButton.setClickable(false);
            }
        } else {
            if (finished) {
                arrowFirst.setVisibility(View.INVISIBLE);
                arrowSecond.setVisibility(View.INVISIBLE);
                setStartEnabled(true);
                arrowThird.setVisibility(View.VISIBLE);
                arrowThird.startAnimation(slideAnimation);
                choicePicButton.setBackgroundResource(R.drawable.selector_shape_red);
                choicePicButton.setClickable(true);
            } else {
                arrowFirst.startAnimation(slideAnimation);
                setStartEnabled(false);
                arrowSecond.setVisibility(View.INVISIBLE);
                arrowThird.setVisibility(View.INVISIBLE);
                choicePicButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
                choicePicButton.setClickable(false);
            }
        }
    }

    // 处理downloadInfo的状态
    private void handleDownloadState() {
        // The status of this URL picks the action: 0 or 5 starts the download and shows the bar, 6
        // shows the install guide image or installs, 8 opens the app, and any other value does
        // nothing.
        int state = AppLoader.getStatus(taskInfo.MarketInfo.DownloadUrl);
        LogUtil.log("tag", "state===" + state);
        if (state == 0 || state == 5) {
            AppLoader.start(taskInfo.MarketInfo.DownloadUrl);
            if (downloadProgress.getVisibility() == View.INVISIBLE) {
                downloadProgress.setVisibility(View.VISIBLE);
            }
            // During the download, the button is made unclickable with no background, and
            // onProgress keeps it unclickable.
            taskStartButton.setClickable(false);
            taskStartButton.setBackgroundResource(0);
        } else if (state == 6) {
            Bitmap bitmap = TaskUtils.getInstallGuideBitmap();
            if (bitmap != null) {
                TaskUtils.showInstallGuide(PlatformCommentJTAty.this, bitmap);
            } else {
                AppLoader.install(taskInfo.MarketInfo.DownloadUrl);
            }
        } else if (state == 8) {
            openApp();
        }
    }

    @Override
    public void onInstallRequest(DownloadTask di) {
        // Makes the same choice as status 6 in handleDownloadState: show the guide image if one
        // exists, otherwise install the reported task's URL.
        final Bitmap bitmap = TaskUtils.getInstallGuideBitmap();
        if (bitmap != null) {
            TaskUtils.showInstallGuide(PlatformCommentJTAty.this, bitmap);
        } else {
            AppLoader.install(di.getUrl());
        }
    }

    @Override
    public void onProgress(DownloadTask di, long soFarBytes, long totalBytes) {
        // Runs on every progress tick; the button text shows progress only after the user tapped
        // start, so a download started in another way only moves the bar.
        taskStartButton.setClickable(false);
        int progress = TaskUtils.getProgress(totalBytes, soFarBytes);
        if (taskStarted) {
            taskStartButton.setText(TaskUtils.getProgressText(totalBytes, soFarBytes));
        }
        downloadProgress.setProgress(progress);
    }

    @Override
    public void onInstalling(DownloadTask di) {
        // Hides the bar and shows the installing label, keeping the button red but not clickable.
        downloadProgress.setVisibility(View.INVISIBLE);
        taskStartButton.setText("安装中");
        taskStartButton.setBackgroundResource(R.drawable.selector_shape_red);
        taskStartButton.setClickable(false);
    }

    @Override
    public void onRetry(DownloadTask di) {
    }

    @Override
    public void onDownloadComplete(DownloadTask di) {
        // Hides the bar and re-enables start, which handleDownloadState then reads as status 6 or
        // 8 on the next tap.
        downloadProgress.setVisibility(View.INVISIBLE);
        setStartEnabled(true);
        // Step 2. onStart reports 1, onPackageInstalled reports 3 and openApp reports 4.
        TaskUtils.reportEvent(taskType, 2, di.getId());
    }

    @Override
    public void onPaused(DownloadTask di) {
    }

    @Override
    public void onLaunch(DownloadTask di) {
    }

    @Override
    public void onIdleState(DownloadTask di) {
        // Resets the page to a tappable start button with no bar.
        downloadProgress.setVisibility(View.INVISIBLE);
        setStartEnabled(true);
    }

    @Override
    public void onInstalledState(DownloadTask di) {
        // Only a user-started task switches the label to continue; the button is re-enabled in
        // either case.
        if (taskStarted) {
            taskStartButton.setText("继续任务");
            downloadProgress.setVisibility(View.INVISIBLE);
        }
        setStartEnabled(true);
    }

    @Override
    public void onUninstalled(DownloadTask di) {

    }

    @Override
    public void onInstalled(DownloadTask di, String packageName) {
        // Forwards to onPackageInstalled, which compares the package name with this task's.
        onPackageInstalled(packageName);
    }

    @Override
    public void onError(DownloadTask di, DownloadError error) {
        // Error handling is left entirely to TaskUtils.
        TaskUtils.handleDownloadError(this, di, error);
    }

    @Override
    public void onWaiting(DownloadTask di) {
    }

    @Override
    public void onCancelled(DownloadTask di) {
    }

    @Override
    public void onPending(DownloadTask di) {
    }

    private void onPackageInstalled(String pn) {
        // Installs of other packages, or before the task detail has loaded, are ignored.
        if (taskInfo != null && pn.equals(taskInfo.MarketInfo.PackageName)) {
            // 打开包名为pn的app
            TaskUtils.reportEvent(taskType, 3, taskInfo.IDTask);
            openApp();
        }
    }

    /**
     * Carries over alreadyPlayTime only when the saved model has the same task id and type; for
     * example a saved model for this task with 120 gives a new model with 120, and one for another
     * task gives 0.
     */
    private void saveMonitorModel() {
        int alreadyPlayTime = 0;   // 已经玩的时间
        AppMonitorModel monitorModel = AppMonitorManager.getInstance().getMonitorData();
        if (monitorModel != null && monitorModel.appId.equals(taskInfo.IDTask)
                && monitorModel.taskType == taskType) {
            alreadyPlayTime = monitorModel.alreadyPlayTime;
        }

        monitorModel = new AppMonitorModel();
        monitorModel.appId = taskInfo.IDTask;
        monitorModel.alreadyPlayTime = alreadyPlayTime;
        monitorModel.appName = taskInfo.AppName;
        monitorModel.award = taskInfo.Gold;
        monitorModel.taskType = taskType;
        // The start time is now, todayFinished is reset to 0, and the new model replaces the old
        // one through start.
        monitorModel.taskStartTime = System.currentTimeMillis();
        monitorModel.mustPlayTime = taskInfo.OpenTime;
        monitorModel.packageName = taskInfo.MarketInfo.PackageName;
        monitorModel.todayFinished = 0;
        AppMonitorManager.getInstance().start(monitorModel);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 如果打开了任务，则开始任务按钮要继续显示继续任务
        if (taskStarted) {
            taskStartButton.setText("继续任务");
            // Makes the button clickable without changing its background, then asks AppLoader to
            // refresh this task's status.
            taskStartButton.setClickable(true);
            if (taskInfo != null && taskInfo.MarketInfo != null) {
                AppLoader.refresh(taskInfo.MarketInfo.DownloadUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the monitor thread when the page comes back, but only once the task detail has
        // loaded.
        if (taskInfo != null) {
            AppMonitorManager.getInstance().stopThread();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) { // 提交图片以后返回
            if (resultCode == Activity.RESULT_OK) {
                exitApp();
            }
        }
        // The superclass is called after the result is handled, including after exitApp.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves the same final state as the finished branches of bindTaskInfo, and also stops the
     * animations on the first two arrows.
     */
    private synchronized void markFinished() {
        finished = true;
        arrowFirst.clearAnimation();
        arrowFirst.setVisibility(View.GONE);
        arrowSecond.clearAnimation();
        arrowSecond.setVisibility(View.INVISIBLE);
        arrowThird.setVisibility(View.VISIBLE);
        arrowThird.startAnimation(slideAnimation);
        choicePicButton.setBackgroundResource(R.drawable.selector_shape_red);
        choicePicButton.setClickable(true);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        if (what == 2) { // 提交成功后通知
            // A submit event for another task type leaves this page unchanged.
            if (arg1 == taskType) {
                markFinished();
            }
        } else if (what == 22222) {
            // app名称展示失败
            if (appNameShown) {
                // appNameShown limits this path to a single notice.
                return;
            }
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.AppName)) {
                appNameShown = true;
                TaskUtils.showTaskNotice(PlatformCommentJTAty.this, 1,
                        taskInfo.AppName, taskInfo.Logo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open picture viewer consumes back first; otherwise back asks whether to discard the
        // task.
        if (picViewer != null && picViewer.handleBack()) {
            return;
        }
        onBackClick();
    }

    @Override
    public void onStart(final DownloadTask di) {
        // Re-enables start only for a download the user started, but reports step 1 in every case.
        if (taskStarted) {
            setStartEnabled(true);
        }
        TaskUtils.reportEvent(taskType, 1, di.getId());
    }

    @Override
    public void exitApp() {
        // Both listeners are removed before the download is cancelled and the monitor data is
        // cleared.
        AppLoader.removeListener(this);
        EventCenter.getInstance().unregister(this);
        if (taskInfo != null) {
            AppLoader.cancel(taskInfo.MarketInfo.DownloadUrl);
        }
        AppMonitorManager.getInstance().clear();
        ActivityUtils.finishActivity(this);
    }

    // 判断下app今天是否已经完成
    private boolean isTodayFinished() {
        AppMonitorModel appMonitorModel = AppMonitorManager.getInstance().getMonitorData();
        // Reads only the todayFinished flag of the saved monitor data; with no saved data it
        // returns false.
        if (appMonitorModel != null && appMonitorModel.todayFinished == 1) {
            return true;
        }
        return false;
    }

    private void openApp() {
        // Reports step 4 and saves the monitor model before leaving the page; the app is launched
        // directly when JumpDetail is 0 or when opening the market detail page returns false.
        TaskUtils.reportEvent(taskType, 4, taskInfo.IDTask);
        saveMonitorModel();
        if (taskInfo.MarketInfo.JumpDetail == 0
                || !TaskUtils.openMarketDetail(this,
                taskInfo.MarketInfo.PackageName, taskInfo.CredentialID)) {
            AppInfoUtil.launchApp(PlatformCommentJTAty.this, taskInfo.MarketInfo.PackageName);
        }
        // The screenshot reminder toast is posted 1000 ms later, after the other app has been
        // opened.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showToast("请按任务要求截图", Toast.LENGTH_LONG);
            }
        }, 1000);
    }

    private void discardTask() {
        if (taskInfo != null) {
            // The download is cancelled before the server is asked, so it stays cancelled even if
            // the request fails.
            AppLoader.cancel(taskInfo.MarketInfo.DownloadUrl);
        }

        showNetLoading("/android/appTaskDiscard", 1);

        Map<String, String> m = new HashMap<>();
        m.put("IDTask", appId);
        m.put("ForAppTaskType", taskType + "");

        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDiscard",
                m, new HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject joResult) {
                        // Success and code -1 both send result 0 through WebBridge and close the
                        // page; code 10 offers a retry, and any other code only hides the loading
                        // view.
                        hideNetLoadingForRequest("/android/appTaskDiscard");
                        WebBridge.getInstance().sendResult(0, "");
                        exitApp();
                    }

                    @Override
                    public void onFailure(ApiResponse apiResponse, HttpResult httpResult) {
                        hideNetLoadingForRequest("/android/appTaskDiscard");
                        if (apiResponse.getCode() == 10) {
                            TaskUtils.showRetryDialog(PlatformCommentJTAty.this,
                                    "/android/appTaskDiscard", 1, httpResult);
                        } else if (apiResponse.getCode() == -1) {
                            WebBridge.getInstance().sendResult(0, "");
                            exitApp();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes the AppLoader listener here, for the case where the page ends without going
        // through exitApp.
        TaskUtils.release(this);
        AppLoader.removeListener(this);
    }
}
