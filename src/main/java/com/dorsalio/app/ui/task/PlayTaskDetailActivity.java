/*
 * Shows one app-trial task fetched from the server and drives downloading, installing and
 * launching that task's app through AppLoader, then hands play-time tracking to AppMonitorManager.
 * checkInit reads the intent extras and registers DownloadCallback, initViews binds the views, and
 * loadData posts the detail request whose parsed result bindTaskInfo puts on screen before it
 * registers a DownloadTask. From then on DownloadCallback updates the single status button as
 * AppLoader reports progress, and DownloadClickListener picks the button's action from the current
 * AppLoader status. Returning to the screen runs tryFinishTask, which shows a reward dialog once
 * the monitor record is marked finished, while the back key offers a discard that posts to the
 * server and exits. taskInfo stays null until the detail request succeeds, so code reachable
 * before that guards it.
 */
package com.dorsalio.app.ui.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;
import lib.common.core.app.AppInfoUtil;
import lib.common.core.util.DensityUtils;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.model.DownloadInfo;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.dotask.AppMonitorManager;
import com.dorsalio.app.model.AppMonitorModel;
import com.dorsalio.app.model.tagTaskDetailInfo;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.AppDownloadHelper;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayTaskDetailActivity extends BaseActivity {

    /**
     * Read from the "appId" extra and sent as IDTask in both the detail and discard requests;
     * checkInit fails when it is empty.
     */
    private String taskId;
    /**
     * "1" asks for one automatic press of the download button; it is forced to "0" unless the
     * wifiAutoDown preference is true, and reset to "0" once used so it fires at most once.
     */
    private String autoDown;
    private ScrollView scrollView;
    private RelativeLayout tipLayout;
    private TextView awardView;
    private ImageView iconView;
    private TextView nameView;
    private TextView goldView;
    private TextView stepView;
    private TextView downStatusView;
    private TextView openTipView;
    private ProgressBar progressBar;
    private Handler handler;
    /**
     * Null until the detail response parses; the click listener and startPlayTask use it unguarded
     * because they are only reachable after bindTaskInfo installs the listener.
     */
    private tagTaskDetailInfo taskInfo;
    private AppDownloadHelper downloadHelper;
    /**
     * Parsed from the "taskType" extra; sent as ForAppTaskType, stored in the monitor record and
     * passed to every reportEvent call.
     */
    private int taskType;
    /**
     * Latched after the reward dialog is shown so later onRestart calls return at once.
     */
    private boolean taskFinished;
    private DownloadCallback downloadCallback;

    /**
     * Builds a fresh monitor record for the current task and starts tracking it. Earlier play time
     * is carried over only when the stored record has the same task id and type and todayFinished
     * is 0; otherwise it restarts at 0. Example: a stored record for this task with
     * alreadyPlayTime 120 and todayFinished 0 yields a new record that keeps 120.
     */
    private void saveTaskMonitor() {
        int playTime = 0;
        AppMonitorModel dbData = AppMonitorManager.getInstance().getMonitorData();
        if (dbData != null && taskInfo != null && dbData.appId.equals(taskInfo.IDTask) && dbData.taskType == taskType && dbData.todayFinished == 0) {
            playTime = dbData.alreadyPlayTime;
        }
        AppMonitorModel data = new AppMonitorModel();
        data.appId = taskInfo.IDTask;
        data.alreadyPlayTime = playTime;
        data.appName = taskInfo.AppName;
        data.luckyTip = taskInfo.luckyTip;
        data.award = taskInfo.Gold;
        data.taskType = taskType;
        // The start time is reset on every launch, even when play time is carried over.
        data.taskStartTime = System.currentTimeMillis();
        data.mustPlayTime = taskInfo.RequestTime;
        data.packageName = taskInfo.CredentialID;
        data.todayFinished = 0;
        AppMonitorManager.getInstance().start(data);
    }

    /**
     * Runs from onRestart, when the user comes back to this screen. A record with todayFinished 1
     * clears the monitor, shows the reward and latches taskFinished; any other record only shows a
     * reminder toast; no record or an empty taskId does nothing.
     */
    private synchronized void tryFinishTask() {
        if (taskFinished) {
            return;
        }
        if (!TextUtils.isEmpty(taskId)) {
            AppMonitorModel dbData = AppMonitorManager.getInstance().getMonitorData();
            if (dbData != null) {
                if (dbData.todayFinished == 1) {
                    AppMonitorManager.getInstance().clear();
                    showRewardDialog(dbData);
                    taskFinished = true;
                } else {
                    LogUtil.log("tag", "show toast");
                    ToastHelper.getInstance().showToast("任务正在进行中，请点击“试玩应用”继续完成！", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Reacts only when the installed package equals the task's CredentialID. The scroll offset is
     * content height minus viewport height, e.g. 1800 - 1200 = 600, the bottom of the content;
     * shorter content is not scrolled.
     */
    private void onAppInstalled(String packageName) {
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.CredentialID)) {
            LogUtil.log("tag", "packageName===" + packageName + ",data.CredentialID==" + taskInfo.CredentialID);
            if (packageName.equals(taskInfo.CredentialID)) {
                LinearLayout ll = findViewById(R.id.ll);
                int lHeight = ll.getHeight();
                int sHeight = scrollView.getHeight();
                if (lHeight > sHeight) {
                    scrollView.scrollTo(0, lHeight - sHeight);
                }
                downloadHelper.handleInstalled(this, packageName);
            }
        }
    }

    /**
     * Cancels the task's download before posting the discard. On failure, code 10 opens a retry
     * dialog, code -1 sends result 0 and exits just as success does, and any other code only hides
     * the loading indicator.
     */
    private void discardTask() {
        if (taskInfo != null) {
            AppLoader.cancel(taskInfo.UrlDownload);
        }
        // Paired with hideNetLoadingForRequest on the same path in both callbacks.
        showNetLoading("/android/appTaskDiscard", 1);
        Map<String, String> map = new HashMap<>();
        map.put("IDTask", taskId);
        map.put("ForAppTaskType", taskType + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDiscard", map, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideNetLoadingForRequest("/android/appTaskDiscard");
                WebBridge.getInstance().sendResult(0, "");
                exitApp();
            }

            @Override
            public void onFailure(ApiResponse response, HttpResult httpResult) {
                hideNetLoadingForRequest("/android/appTaskDiscard");
                if (response.getCode() == 10) {
                    TaskUtils.showRetryDialog(PlayTaskDetailActivity.this, "/android/appTaskDiscard", 1, httpResult);
                } else if (response.getCode() == -1) {
                    WebBridge.getInstance().sendResult(0, "");
                    exitApp();
                }
            }
        });
    }

    /**
     * Simulates a tap after 200 ms on the handler, so DownloadClickListener applies the same
     * status rules as a real press.
     */
    private void autoStartDownload() {
        if (!TextUtils.isEmpty(autoDown) && autoDown.equals("1")) {
            autoDown = "0";
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downStatusView.performClick();
                }
            }, 200);
        }
    }

    /**
     * Called only after a successful parse. The order matters: taskInfo is set before any view
     * reads it, the DownloadTask is added and refreshed before getStatus is read, and the click
     * listener is attached before autoStartDownload posts its click.
     */
    private void bindTaskInfo(tagTaskDetailInfo data) {
        AppMonitorManager.getInstance().init();
        AppMonitorManager.getInstance().showNotification(data.IDTask,data.AppName,data.Logo);
        taskInfo = data;
        scrollView.setVisibility(View.VISIBLE);
        // With no extra tip the whole tip layout is hidden instead of leaving empty award text.
        if (!TextUtils.isEmpty(taskInfo.extraTaskTip)) {
            awardView.setText(Html.fromHtml(taskInfo.extraTaskTip));
        } else {
            tipLayout.setVisibility(View.GONE);
        }
        ImageLoader.loadImage(taskInfo.Logo, iconView, new ImageLoadListener() {

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                iconView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {
            }
        });
        nameView.setText(String.format(getResources().getString(R.string.downtask_appname), taskInfo.AppName));
        goldView.setText(taskInfo.Gold);
        stepView.setText(Html.fromHtml(taskInfo.stepTips));
        downStatusView.setText("下载");
        setDownloadButtonEnabled(true);

        // The task is keyed by UrlDownload; every later AppLoader call in this class passes that
        // same URL.
        AppLoader.addTask(new DownloadTask(taskInfo.UrlDownload).setId(taskInfo.IDTask).setPackageName(taskInfo.CredentialID).setAutoInstall(true));

        AppLoader.refresh(taskInfo.UrlDownload);
        DownloadClickListener clickListener = new DownloadClickListener();
        downStatusView.setOnClickListener(clickListener);
        int status = AppLoader.getStatus(taskInfo.UrlDownload);

        // only auto start when the download has not started yet or was paused
        if (status == 0 || status == 5) {
            autoStartDownload();
        }
        downloadHelper.setPackageName(taskInfo.CredentialID);
    }

    /**
     * Sets background and clickability together; onInstalling and the start branch of the click
     * listener set them separately.
     */
    private void setDownloadButtonEnabled(boolean enabled) {
        if (enabled) {
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
            downStatusView.setClickable(true);
        } else {
            downStatusView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            downStatusView.setClickable(false);
        }
    }

    /**
     * Dialog type 10, whose single button exits. The title comes from the record's taskType: 1 and
     * 2 each map to a label, and any other type leaves the title empty.
     */
    private void showRewardDialog(AppMonitorModel dbData) {
        final DialogHelper dialog = new DialogHelper(this);
        dialog.create(10, new DialogCallback() {
            @Override
            public void onButtonClick() {
                super.onButtonClick();
                dialog.dismiss();
                exitApp();
            }
        });
        String title = "";
        switch (dbData.taskType) {
            case 1:
                title = "应用";
                break;
            case 2:
                title = "签到";
                break;
        }
        dialog.showFinishTask(title, dbData.appName, dbData.award, dbData.luckyTip);
        dialog.show();
    }

    /**
     * Reached from the reward dialog and from discardTask; it unregisters the listener and cancels
     * the download before clearing the monitor and finishing.
     */
    @Override
    public void exitApp() {
        AppMonitorManager.getInstance().hideNotification();
        AppLoader.removeListener(downloadCallback);
        if (taskInfo != null) {
            AppLoader.cancel(taskInfo.UrlDownload);
        }
        AppMonitorManager.getInstance().clear();
        ActivityUtils.finishActivity(this);
    }

    /**
     * Returns false when there is no intent or either required extra is empty; the listener is
     * registered only on success.
     */
    @Override
    protected boolean checkInit() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("appId");
            String typeStr = getIntent().getStringExtra("taskType");
            autoDown = getIntent().getStringExtra("autoDown");
            // The preference defaults to false, so auto-download stays off until the user enables
            // it.
            if (!PrefsStore.getInstance().getBoolean("wifiAutoDown", false)) {
                autoDown = "0";
            }
            if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(typeStr)) {
                taskType = Integer.valueOf(typeStr);
                downloadCallback = new DownloadCallback();
                // Registered here and removed in exitApp, or in onDestroy when the screen goes
                // without it.
                AppLoader.addListener(downloadCallback);
                return true;
            }
        }
        return false;
    }

    /**
     * The scroll view stays invisible until bindTaskInfo shows it, so nothing half-filled is
     * visible while loading. Screens at most 480 wide get 25 dp side padding and 10 dp bottom
     * padding. The helper shares the activity's handler and writes to the status and open-tip
     * views.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_taskdowninfor);
        handler = new Handler();
        ViewTitle viewTitle = findViewById(R.id.title);
        viewTitle.setup(this, "放弃", "应用任务详情");
        scrollView = findViewById(R.id.sc);
        scrollView.setVisibility(View.INVISIBLE);
        tipLayout = findViewById(R.id.paRL);
        awardView = findViewById(R.id.picAward);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        goldView = findViewById(R.id.rmb);
        stepView = findViewById(R.id.taskStep);
        downStatusView = findViewById(R.id.downStatus);
        openTipView = findViewById(R.id.openTip);
        openTipView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.downProgress);
        LinearLayout containerView = findViewById(R.id.containerLL);
        if (AppConfig.screenWidth <= 480) {
            int padding = DensityUtils.dp2px(25);
            containerView.setPadding(padding, 0, padding, DensityUtils.dp2px(10));
        }
        downloadHelper = new AppDownloadHelper(1,getApplicationContext(),handler,downStatusView,openTipView);

    }

    @Override
    protected void loadData() {
        showNetLoading("/android/appTaskDetail", 1);
        Map<String, String> map = new HashMap<>();
        map.put("IDTask", taskId);
        map.put("ForAppTaskType", taskType + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", map, new HttpCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                hideNetLoading();
                // When parsing yields null, only a data-error toast appears and the content stays
                // invisible.
                tagTaskDetailInfo data = JsonUtils.fromJson(result, tagTaskDetailInfo.class);
                if (data != null) {
                    bindTaskInfo(data);
                } else {
                    ToastHelper.getInstance().showResourceToast(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(ApiResponse response, HttpResult httpResult) {
                hideNetLoading();
                // Failure codes other than 10 only hide the loading indicator.
                if (response.getCode() == 10) {
                    TaskUtils.showRetryDialog(PlayTaskDetailActivity.this, "/android/appTaskDetail", 1, httpResult);
                }
            }
        });
    }

    /**
     * Retries installation when the task's download is at status 6; it does nothing before the
     * detail loads.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (taskInfo != null) {
            int status = AppLoader.getStatus(taskInfo.UrlDownload);
            if (status == 6) {
                AppLoader.install(taskInfo.UrlDownload);
            }
        }
    }

    /**
     * The back key opens the discard confirmation instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.log("tag", "PlayTaskDetailActivity onRestart()");
        // Checks for completion each time the user returns, e.g. after leaving the launched app.
        tryFinishTask();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.log("tag", "PlayTaskDetailActivity onResume()");
        // Only after the detail has loaded: re-syncs the download state, hides the open tip and
        // stops the monitor's thread.
        if (taskInfo != null) {
            AppLoader.refresh(taskInfo.UrlDownload);
            openTipView.setVisibility(View.GONE);
            AppMonitorManager.getInstance().stopThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLoader.removeListener(downloadCallback);
    }

    /**
     * Runs the steps in this order: notify the helper, report event 4, then save the monitor
     * record before launching, so tracking starts before the app opens. The task's Content text
     * appears as a toast one second later.
     */
    public void startPlayTask() {
        downloadHelper.onAppOpened(taskInfo.CredentialID);
        TaskUtils.reportEvent(taskType, 4, taskInfo.IDTask);
        saveTaskMonitor();
        AppInfoUtil.launchApp(this, taskInfo.CredentialID);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showToast(taskInfo.Content,Toast.LENGTH_LONG);
            }
        },1000);
    }

    /**
     * The flags passed to showDiscard depend on state: (true,false) if the app is installed,
     * (false,true) if the download status is 2, and (false,false) otherwise or before the detail
     * loads. The left button discards; the right button only dismisses.
     */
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
        if (taskInfo != null) {
            if (AppInfoUtil.isInstalled(taskInfo.CredentialID)) {
                dialog.showDiscard(true, false);
            } else if (AppLoader.getStatus(taskInfo.UrlDownload) == 2) {
                dialog.showDiscard(false, true);
            } else {
                dialog.showDiscard(false, false);
            }
        } else {
            dialog.showDiscard(false, false);
        }
        dialog.show();
    }

    /**
     * Registered with AppLoader for the activity's lifetime. It reports event 1 on start, 2 on
     * completion and 3 on install; startPlayTask reports event 4.
     */
    private class DownloadCallback implements DownloadListener {

        @Override
        public void onStart(DownloadTask task) {
            TaskUtils.reportEvent(taskType, 1, task.getId());
        }

        @Override
        public void onPending(DownloadTask task) {

        }

        @Override
        public void onPaused(DownloadTask task) {

        }

        @Override
        public void onCancelled(DownloadTask task) {

        }

        @Override
        public void onUninstalled(DownloadTask task) {

        }

        @Override
        public void onInstallRequest(DownloadTask task) {
            // Makes the same choice as the status-6 branch of the click listener: show the guide
            // if a bitmap exists, otherwise install directly.
            Bitmap b = TaskUtils.getInstallGuideBitmap();
            if (b != null) {
                TaskUtils.showInstallGuide(PlayTaskDetailActivity.this, b);
            } else {
                AppLoader.install(task.getUrl());
            }
        }

        @Override
        public void onProgress(DownloadTask task, long soFarBytes, long totalBytes) {
            // TaskUtils derives both the bar value and the button text from the total and
            // downloaded byte counts.
            int progress = TaskUtils.getProgress(totalBytes, soFarBytes);
            String text = TaskUtils.getProgressText(totalBytes, soFarBytes);
            downStatusView.setText(text);
            progressBar.setProgress(progress);
        }
        @Override
        public void onRetry(DownloadTask task) {
        }

        @Override
        public void onWaiting(DownloadTask task) {

        }

        @Override
        public void onInstalledState(DownloadTask task) {
            // The button becomes the play action, which the click listener maps to startPlayTask
            // when the status is 8.
            openTipView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("试玩应用");
            setDownloadButtonEnabled(true);
        }

        @Override
        public void onIdleState(DownloadTask task) {
            downStatusView.setText("下载");
            progressBar.setVisibility(View.INVISIBLE);
            setDownloadButtonEnabled(true);
        }

        @Override
        public void onInstalling(DownloadTask task) {
            progressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("安装中");
            // The button keeps the red background but is not clickable, unlike
            // setDownloadButtonEnabled(false), which also turns it gray.
            downStatusView.setClickable(false);
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
        }

        @Override
        public void onDownloadComplete(DownloadTask task) {
            if (taskInfo != null) {
                TaskUtils.reportEvent(taskType, 2, taskInfo.IDTask);
            }
            progressBar.setVisibility(View.INVISIBLE);
            downStatusView.setText("安装");
            setDownloadButtonEnabled(true);
        }

        @Override
        public void onInstalled(DownloadTask task, String packageName) {
            TaskUtils.reportEvent(taskType, 3, task.getId());
            DownloadInfo info = AppLoader.getDownloadInfo(task);
            // Nothing is recorded while the task detail has not loaded.
            if (info != null && taskInfo != null) {
                // The stored path is the download directory joined with the file name.
                TaskUtils.saveApkRecord(taskInfo.AppName, taskInfo.CredentialID, info.getFileInfo().getDir() + File.separator + info.getFileInfo().getFileName());
            }
            onAppInstalled(task.getPackageName());
        }

        @Override
        public void onError(DownloadTask task, DownloadError error) {
            TaskUtils.handleDownloadError(PlayTaskDetailActivity.this, task, error);
        }

        @Override
        public void onLaunch(DownloadTask task) {
            // Forwards the launched package to the helper, as startPlayTask does for a launch from
            // this screen.
            downloadHelper.onAppOpened(task.getPackageName());
        }
    }

    /**
     * Statuses not listed in the switch do nothing. The start branch disables the button and
     * clears its background; onDownloadComplete, onIdleState and onInstalledState enable it again.
     */
    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int status = AppLoader.getStatus(taskInfo.UrlDownload);
            LogUtil.log("tag", "status:" + status);
            if (v.getId() == R.id.downStatus) {
                // 8: installed, 0/5: not started or paused, 6: downloaded
                switch (status) {
                    case 8:
                        startPlayTask();
                        break;
                    case 5:
                    case 0:
                        LogUtil.log("tag", "start click");
                        // The bar is shown only when it is INVISIBLE, so a GONE bar stays hidden.
                        if (progressBar.getVisibility() == View.INVISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        downStatusView.setClickable(false);
                        downStatusView.setBackgroundResource(0);
                        AppLoader.start(taskInfo.UrlDownload);
                        break;
                    case 6:
                        Bitmap b = TaskUtils.getInstallGuideBitmap();
                        if (b != null) {
                            TaskUtils.showInstallGuide(PlayTaskDetailActivity.this, b);
                        } else {
                            AppLoader.install(taskInfo.UrlDownload);
                        }
                        break;
                }
            }
        }
    }
}
