/*
 * Shows one sign-in task for an app, fetched from the server using the "appId" and "taskType"
 * intent extras, and walks the user through downloading, installing and opening that app. loadData
 * posts the task request, and bindTaskDetail fills the views, registers a DownloadTask with
 * AppLoader and builds the sign-in rows. From then on the AppLoader callbacks on this listener set
 * the single status button's text, clickability and the progress bar, and a click on that button
 * acts on the loader's current status. Opening the app starts AppMonitorManager tracking, and each
 * onRestart asks checkTaskCompletion whether the monitor has recorded the task as finished.
 * Leaving goes through a give-up dialog, then discardTask and exitApp, which cancel the download
 * and clear the monitor.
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

import app.net.request.ApiResponse;
import app.net.request.HttpResult;

import lib.common.core.app.AppInfoUtil;
import lib.common.core.util.DensityUtils;
import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;

import com.fc.tjlib.apploader.AppLoader;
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
import com.dorsalio.app.ui.view.ViewSignItem;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity registers itself with AppLoader as the download listener, so loader callbacks run
 * these overrides; most of them only change downStatusView and progressBar.
 */
public class SignTaskInforActivity extends BaseActivity implements DownloadListener {
    /**
     * Stays null until loadData succeeds. onRefresh, onBackClick, onResume, exitApp and
     * onDownloadComplete check for null, while DownloadClickListener uses it unchecked because it
     * is only attached inside bindTaskDetail.
     */
    private tagTaskDetailInfo taskDetail;
    private TextView openTipView; //打开应用提示
    private AppDownloadHelper downloadHelper;
    /**
     * Set once the finish dialog has been shown, so later onRestart calls return early from
     * checkTaskCompletion.
     */
    private boolean taskFinished;
    private RelativeLayout expandLayout;
    private LinearLayout signListLayout;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView appNameView;
    private TextView goldView;
    private TextView stepView;
    private TextView downStatusView;
    private Handler handler;
    private String appId;
    private int taskType;
    /**
     * Index of the last SignDetail entry whose State is 1, or 0 if none; it decides whether the
     * list starts collapsed and which rows expandSignList adds.
     */
    private int currentSignIndex;
    private ScrollView rootContainer;

    @Override
    protected boolean checkInit() {
        // Returning false on any of these checks stops setup, since the request in loadData needs
        // both appId and taskType.
        if (getIntent() == null) {
            return false;
        }
        appId = getIntent().getStringExtra("appId");
        String tmpTaskType = getIntent().getStringExtra("taskType");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(tmpTaskType)) {
            return false;
        }
        // A missing extra is rejected above; taskType must hold a decimal integer here, or
        // Integer.valueOf throws NumberFormatException.
        taskType = Integer.valueOf(tmpTaskType);
        // Created here because initViews hands it to AppDownloadHelper and onDeepExperienceClick
        // posts the delayed toast through it, so checkInit must succeed before either runs.
        handler = new Handler();
        return true;
    }

    @Override
    protected void initViews(Bundle state) {
        setContentView(R.layout.activity_tasksigninfor);
        // This listener is removed in exitApp, or in onDestroy when the screen goes without it.
        AppLoader.addListener(this);
        ViewTitle title = findViewById(R.id.title);
        title.setup(this, "放弃", "签到任务详情");
        rootContainer = findViewById(R.id.rootContainer);
        // The content stays hidden until bindTaskDetail receives data, so a failed or unparsable
        // response leaves only the title bar visible.
        rootContainer.setVisibility(View.INVISIBLE);

        iconView = findViewById(R.id.icon);
        appNameView = findViewById(R.id.name);
        goldView = findViewById(R.id.rmb);
        stepView = findViewById(R.id.taskStep);
        downStatusView = findViewById(R.id.downStatus);
        progressBar = findViewById(R.id.downProgress);

        signListLayout = findViewById(R.id.signList);
        //设置左右内边距
        LinearLayout bottomContainer = findViewById(R.id.containerLL);
        // Only screens whose stored width is 480 or less get the 25dp side padding; wider screens
        // keep the layout's own padding.
        if (AppConfig.screenWidth <= 480) {
            int padding = DensityUtils.dp2px(25.0F);
            bottomContainer.setPadding(padding, 0, padding, 0);
        }
        expandLayout = findViewById(R.id.expandRL);
        expandLayout.setVisibility(View.GONE);
        openTipView = findViewById(R.id.openTip);
        openTipView.setVisibility(View.GONE);

        // The helper shares this screen's handler, status view and tip view, and gets its package
        // name at the end of bindTaskDetail.
        downloadHelper = new AppDownloadHelper(2, getApplicationContext(), handler, downStatusView, openTipView);
        progressBar.setVisibility(View.VISIBLE);
        downStatusView.setText("下载");
        // The button looks active from the start, but it has no click listener until
        // bindTaskDetail attaches one, so clicks before the data arrives do nothing.
        setDownloadButtonEnabled(true);
    }

    @Override
    protected void loadData() {
        // The loading indicator is keyed by the request path and is hidden at the start of both
        // callbacks.
        showNetLoading("/android/appTaskDetail", 1);
        Map<String, String> postData = new HashMap<>();
        postData.put("IDTask", appId);
        postData.put("ForAppTaskType", taskType + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", postData, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jso) {
                hideNetLoading();
                // If parsing returns null, the screen shows a toast and stays hidden.
                tagTaskDetailInfo data = JsonUtils.fromJson(jso, tagTaskDetailInfo.class);
                if (data != null) {
                    bindTaskDetail(data);
                } else {
                    ToastHelper.getInstance().showResourceToast(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(ApiResponse response, HttpResult entity) {
                hideNetLoading();
                // Only code 10 offers a retry dialog; any other failure just removes the loading
                // indicator.
                if (response.getCode() == 10) {
                    TaskUtils.showRetryDialog(SignTaskInforActivity.this, "/android/appTaskDetail", 1, entity);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // On refresh, the app is installed only when the loader reports status 6.
        if (taskDetail != null && AppLoader.getStatus(taskDetail.UrlDownload) == 6) {
            AppLoader.install(taskDetail.UrlDownload);
        }
    }

    @Override
    public void onStart(DownloadTask task) {
        // The second argument of reportEvent marks the stage: 1 here on start, 2 on completion, 3
        // on install, and 4 when the app is opened from onDeepExperienceClick.
        TaskUtils.reportEvent(taskType, 1, task.getId());
    }

    @Override
    public void onCancelled(DownloadTask task) {

    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        if (taskDetail != null) {
            // IDTask matches task.getId(), because bindTaskDetail built the DownloadTask with
            // setId(IDTask).
            TaskUtils.reportEvent(taskType, 2, taskDetail.IDTask);
        }
        progressBar.setVisibility(View.INVISIBLE);
        downStatusView.setText("安装");
        setDownloadButtonEnabled(true);
    }
    @Override
    public void onInstalling(DownloadTask task) {
        progressBar.setVisibility(View.INVISIBLE);
        downStatusView.setText("安装中");
        // The background stays red, but clicks are blocked until a later callback calls
        // setDownloadButtonEnabled(true).
        downStatusView.setClickable(false);
        downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
    }
    @Override
    public void onWaiting(DownloadTask task) {
        // 暂不处理
    }

    @Override
    public void onInstalledState(DownloadTask task) {
        openTipView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        downStatusView.setText("签到应用");
        setDownloadButtonEnabled(true);
    }

    @Override
    public void onIdleState(DownloadTask task) {
        downStatusView.setText("下载");
        setDownloadButtonEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUninstalled(DownloadTask task) {
        // 暂不处理
    }

    @Override
    public void onPaused(DownloadTask task) {
    }

    @Override
    public void onRetry(DownloadTask task) {

    }

    @Override
    public void onPending(DownloadTask task) {

    }
    @Override
    public void onProgress(DownloadTask task, long progress, long total) {
        // TaskUtils turns the byte counts into the bar's value and the button's text, so the
        // button shows progress in place of its label while downloading.
        int pro = TaskUtils.getProgress(total, progress);
        downStatusView.setText(TaskUtils.getProgressText(total, progress));
        progressBar.setProgress(pro);
    }

    @Override
    public void onInstallRequest(DownloadTask task) {
        Bitmap bitmap = TaskUtils.getInstallGuideBitmap();
        // With a guide bitmap the user sees the guide first; without one the install starts at
        // once for the task's URL.
        if (bitmap != null) {
            TaskUtils.showInstallGuide(SignTaskInforActivity.this, bitmap);
        } else {
            AppLoader.install(task.getUrl());
        }
    }

    @Override
    public void onInstalled(DownloadTask task, String packageName) {
        TaskUtils.reportEvent(taskType, 3, task.getId());
        // The package name goes to onPackageInstalled, which acts only when it equals the task's
        // CredentialID.
        onPackageInstalled(task.getPackageName());
    }

    @Override
    public void onError(DownloadTask task, DownloadError error) {
        TaskUtils.handleDownloadError(this, task, error);
    }

    @Override
    public void onLaunch(DownloadTask appTask) {
        downloadHelper.onAppOpened(appTask.getPackageName());
    }

    private void bindTaskDetail(tagTaskDetailInfo data) {
        AppMonitorManager.getInstance().init();
        // The monitor is initialised and the notification shown from the fresh data before
        // taskDetail is stored.
        AppMonitorManager.getInstance().showNotification(data.IDTask, data.AppName, data.Logo);
        taskDetail = data;
        rootContainer.setVisibility(View.VISIBLE); // 数据请求成功，显示视图
        ImageLoader.loadImage(taskDetail.Logo, iconView, new ImageLoadListener() {
            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                iconView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {
                //加载失败
            }
        });
        // The app name is inserted into the signtask_appname format string.
        appNameView.setText(String.format(getResources().getString(R.string.signtask_appname), taskDetail.AppName));
        goldView.setText(taskDetail.Gold);
        if (!TextUtils.isEmpty(taskDetail.finishStep)) {
            // finishStep is rendered as HTML; an empty value shows the fallback text instead.
            stepView.setText(Html.fromHtml(taskDetail.finishStep));
        } else {
            stepView.setText("数据错误");
        }

        // UrlDownload is the key this screen uses for every later AppLoader call (getStatus,
        // refresh, install, cancel), with IDTask as the id and CredentialID as the package name.
        AppLoader.addTask(new DownloadTask(taskDetail.UrlDownload)
            .setId(taskDetail.IDTask)
            .setPackageName(taskDetail.CredentialID) // 包名
            .setAutoInstall(true));
        AppLoader.refresh(taskDetail.UrlDownload);
        DownloadClickListener listener = new DownloadClickListener();
        //设置点击事件
        downStatusView.setOnClickListener(listener);
        // Old rows are removed first, so binding again does not duplicate the list.
        signListLayout.removeAllViews();
        if (taskDetail.SignDetail != null && taskDetail.SignDetail.size() > 0) {
            int size = taskDetail.SignDetail.size();
            // The loop does not break, so the last State == 1 entry wins. For example, states
            // [1,1,1,1,0] give index 3, while [1,0,0] gives 0.
            for (int i = 0; i < size; i++) {
                if (taskDetail.SignDetail.get(i).State == 1) {
                    currentSignIndex = i;
                }
            }
            // From index 2 up the list starts collapsed at currentSignIndex - 1, so one earlier
            // row stays visible. With index 3 and five entries, rows 2 to 4 are shown and rows 0
            // and 1 wait for expansion.
            if (currentSignIndex >= 2) {
                expandLayout.setVisibility(View.VISIBLE);
                expandLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expandSignList();
                    }
                });
                for (int i = currentSignIndex - 1; i < size; i++) {
                    ViewSignItem item = new ViewSignItem(getApplicationContext());
                    // Only the final entry of the whole list gets true, in both the collapsed and
                    // the full branch.
                    if (size == i + 1) {
                        item.setData(taskDetail.SignDetail.get(i),true);
                    } else {
                        item.setData(taskDetail.SignDetail.get(i),false);
                    }

                    signListLayout.addView(item);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    ViewSignItem item = new ViewSignItem(getApplicationContext());
                    if (size == i + 1) {
                        item.setData(taskDetail.SignDetail.get(i),true);
                    } else {
                        item.setData(taskDetail.SignDetail.get(i),false);
                    }
                    signListLayout.addView(item);
                }
            }
        } else {
            // A null or empty SignDetail hides the list entirely, and the expand control stays
            // hidden.
            signListLayout.setVisibility(View.GONE);
        }
        downloadHelper.setPackageName(taskDetail.CredentialID);
    }

    private void setDownloadButtonEnabled(boolean clickable) {
        if (clickable) {
            downStatusView.setBackgroundResource(R.drawable.selector_shape_red);
            downStatusView.setClickable(true);
        } else {
            downStatusView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
            downStatusView.setClickable(false);
        }
    }

    //启动任务探测
    private void startAppMonitor() {
        int alreadyPlayTime = 0;
        //重新获取缓存
        AppMonitorModel temp = AppMonitorManager.getInstance().getMonitorData();
        // The earlier play time carries over only when the cached monitor data is for the same
        // task id and type and is not yet finished today; otherwise counting starts at 0.
        if (temp != null && temp.appId.equals(taskDetail.IDTask) && temp.taskType == taskType && temp.todayFinished == 0) {
            alreadyPlayTime = temp.alreadyPlayTime;
        }

        AppMonitorModel data = new AppMonitorModel();
        data.appId = taskDetail.IDTask;
        data.alreadyPlayTime = alreadyPlayTime;
        data.appName = taskDetail.AppName;
        data.award = taskDetail.Gold;
        data.luckyTip = taskDetail.luckyTip;
        data.taskType = taskType;
        // The start time is now and the required time comes from RequestTime, so each call starts
        // a fresh session that keeps only alreadyPlayTime.
        data.taskStartTime = System.currentTimeMillis();
        data.mustPlayTime = taskDetail.RequestTime;
        data.packageName = taskDetail.CredentialID;
        data.todayFinished = 0;
        AppMonitorManager.getInstance().start(data);
    }

    //展开签到列表
    private void expandSignList() {
        // Hiding the control first means the expansion can run only once per bind.
        expandLayout.setVisibility(View.GONE);
        for (int i = 0; i < currentSignIndex - 1; i++) {
            ViewSignItem item = new ViewSignItem(getApplicationContext());
            item.setData(taskDetail.SignDetail.get(i),false);
            // Each hidden row is inserted at position i, so rows 0 to currentSignIndex - 2 land
            // above the visible rows in order. With index 3, rows 0 and 1 go to positions 0 and 1.
            // None gets the last-row flag, because the final row is already shown.
            signListLayout.addView(item, i);
        }
    }

    private void onPackageInstalled(String packageName) {
        // Without a loaded task or package name, install events are ignored.
        if (taskDetail == null || TextUtils.isEmpty(taskDetail.CredentialID)) {
            return;
        }
        LogUtil.log("tag", "packageName===" + packageName + ",data.CredentialID==" + taskDetail.CredentialID);
        if (packageName.equals(taskDetail.CredentialID)) {
            downloadHelper.handleInstalled(this, packageName);
        }
    }

    /**
     * It runs on every onRestart. A null monitor record returns silently, which is the case before
     * the app has been opened, because only startAppMonitor fills it.
     */
    private synchronized void checkTaskCompletion(boolean checkReport) {
        if (taskFinished) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppMonitorModel data = AppMonitorManager.getInstance().getMonitorData();
        if (data == null) {
            return;
        }
        // Clearing the monitor before showing the dialog, together with the taskFinished latch,
        // keeps the dialog from appearing twice.
        if (data.todayFinished == 1) { // 本地监控到完成
            AppMonitorManager.getInstance().clear();
            showPlayTipDialog(data);
            taskFinished = true;
        } else {
            ToastHelper.getInstance().showToast("任务正在进行中，请点击“签到应用”继续完成！", Toast.LENGTH_LONG);
        }
    }

    /**
     * 任务完成提示
     */
    private void showPlayTipDialog(final AppMonitorModel data) {
        final DialogHelper dialog = new DialogHelper(this);
        // The dialog's only button closes it and leaves through exitApp, so a finished task always
        // ends the screen.
        dialog.create(10, new DialogCallback() {
            @Override
            public void onButtonClick() {
                dialog.dismiss();
                exitApp();
            }
        });
        // taskType 1 shows as 试玩, 2 as 签到, and any other value gives an empty label.
        String type = "";
        if (data.taskType == 1) {
            type = "试玩";
        } else if (data.taskType == 2) {
            type = "签到";
        }
        dialog.showFinishTask(type, data.appName, data.award, data.luckyTip);
        dialog.show();
    }

    private void discardTask() {
        if (taskDetail != null) {
            // The download is cancelled before the request is sent, so it stays cancelled even if
            // the discard call fails.
            AppLoader.cancel(taskDetail.UrlDownload);
        }
        showNetLoading("/android/appTaskDiscard", 1);
        Map<String, String> postData = new HashMap<>();
        postData.put("IDTask", appId);
        postData.put("ForAppTaskType", taskType + "");
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDiscard", postData, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jso) {
                hideNetLoadingForRequest("/android/appTaskDiscard");
                // Success and failure code -1 both report result 0 to WebBridge and exit; code 10
                // offers a retry, and any other code leaves the screen open.
                WebBridge.getInstance().sendResult(0, "");
                exitApp();
            }

            @Override
            public void onFailure(ApiResponse response, HttpResult entity) {
                hideNetLoadingForRequest("/android/appTaskDiscard");
                if (response.getCode() == 10) {
                    TaskUtils.showRetryDialog(SignTaskInforActivity.this, "/android/appTaskDiscard", 1, entity);
                } else if (response.getCode() == -1) {
                    WebBridge.getInstance().sendResult(0, "");
                    exitApp();
                }
            }
        });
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
        if (taskDetail != null) {
            // The dialog gets true only when the loader reports status 2 for this URL; it gets
            // false when no task is loaded yet.
            if (AppLoader.getStatus(taskDetail.UrlDownload) == 2) {
                dialog.showGiveUp(true);
            } else {
                dialog.showGiveUp(false);
            }
        } else {
            dialog.showGiveUp(false);
        }
        dialog.show();
    }

    @Override
    public void exitApp() {
        // Cleanup order: hide the notification, stop receiving callbacks, cancel the download,
        // clear monitor data, then finish the activity.
        AppMonitorManager.getInstance().hideNotification();
        AppLoader.removeListener(this);
        if (taskDetail != null) {
            AppLoader.cancel(taskDetail.UrlDownload);
        }
        AppMonitorManager.getInstance().clear();
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLoader.removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same give-up dialog, so it never finishes the
        // activity directly.
        onBackClick();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.log("tag", "SignTaskInforActivity onRestart()");
        // The false argument is passed on, and completion is checked each time the activity comes
        // back into view.
        checkTaskCompletion(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (taskDetail != null) {
            // On return the button state is refreshed, the open-app tip is hidden and the monitor
            // thread is stopped; before data loads none of this runs.
            AppLoader.refresh(taskDetail.UrlDownload); //刷新下载状态
            openTipView.setVisibility(View.GONE); //隐藏打开提示
            AppMonitorManager.getInstance().stopThread();
        }
    }

    //深度体验 去打开应用进行体验
    public void onDeepExperienceClick() {
        // Its only caller here is case 8 of DownloadClickListener. The app is marked as opened,
        // the event is reported, and monitoring starts before the launch, so the session is
        // tracked from the moment the app opens.
        downloadHelper.onAppOpened(taskDetail.CredentialID);
        TaskUtils.reportEvent(taskType, 4, taskDetail.IDTask);
        startAppMonitor();//启动应用检测

        AppInfoUtil.launchApp(this, taskDetail.CredentialID);
        // The reminder with the required seconds is posted one second (1000 ms) after the launch
        // through the shared handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showToast("请深度体验任务" + taskDetail.RequestTime + "秒！", Toast.LENGTH_LONG);
            }
        }, 1000);
    }

    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.downStatus) {
                // The action follows the loader's status for this URL: 0 or 5 starts the download,
                // 6 installs, 8 opens the app, and any other status does nothing.
                int status = AppLoader.getStatus(taskDetail.UrlDownload);
                switch (status) {
                    case 0:
                    case 5:
                        AppLoader.start(taskDetail.UrlDownload);
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        downStatusView.setClickable(false);
                        // Removing the background and clicks here leaves the button inert until
                        // onDownloadComplete, onIdleState or onInstalledState enables it again.
                        downStatusView.setBackgroundResource(0);
                        break;
                    // Status 6 shows the screenshot guide if one exists and otherwise installs the
                    // app directly, as onInstallRequest does.
                    case 6:
                        Bitmap bitmap = TaskUtils.getInstallGuideBitmap();
                        if (bitmap != null) {
                            TaskUtils.showInstallGuide(SignTaskInforActivity.this, bitmap);
                        } else {
                            AppLoader.install(taskDetail.UrlDownload);
                        }
                        break;
                    case 8:
                        onDeepExperienceClick();
                        break;
                }
            }
        }
    }
}
