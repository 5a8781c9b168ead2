/*
 * Shows an app-update dialog and drives the APK download through AppLoader. setUpdateInfo must be
 * called before checkUpdate. checkUpdate stores the activity and text metrics, creates the Handler
 * and DownloadCallback once, and uses updateState, updateType and the saved "ignoreVersion" to
 * decide whether to show the dialog. Showing it reports a display event, builds the layout and at
 * once registers the callback and queues the download. The action button then starts the download
 * or installs the finished file. DownloadCallback updates the progress bar and button, and on
 * error swaps in a fail dialog that ends the app.
 */
package com.dorsalio.app.utils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.fc.tjlib.base.AppContext;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.view.MyScrollView;
import lib.common.core.http.HttpUtil;
import lib.common.core.log.LogUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UpdateDialogManager - 应用更新对话框管理类
 * 
 * 【类功能说明】
 * 1. 管理应用更新相关的UI显示逻辑
 * 2. 支持强制更新和可选更新两种模式
 * 3. 集成apploader库处理APK下载和安装
 * 4. 提供更新提示界面，支持滚动查看更新内容
 * 5. 处理用户忽略版本的选择
 * 
 * 【更新类型】
 * - 强制更新（updateType = 0）：不显示关闭按钮，必须更新
 * - 可选更新（updateType = 1）：用户可以关闭对话框并忽略该版本
 */
public class UpdateDialogManager {
    
    // ===== 实例管理 =====
    
    // 单例实例（使用DCL双重检查锁定模式）
    private static UpdateDialogManager instance;
    
    // Activity引用（用于显示Dialog和处理生命周期）
    private BaseActivity activity;
    
    // ===== 版本信息相关 =====
    
    // 版本更新信息对象（包含版本号、下载地址、更新内容等）
    private tagLoginInfor.tagUpdate updateInfo;
    
    // 更新状态标识（为2时检查用户是否忽略了该版本）
    private int updateState;
    
    // ===== UI组件引用 =====
    
    // 更新对话框实例（使用自定义样式）
    private Dialog dialog;
    
    // 下载进度条（显示APK下载进度）
    private ProgressBar progressBar;
    
    // 操作按钮文本（"立即体验"、"立即安装"、"继续下载"）
    private TextView buttonText;
    
    // 更新内容文本（支持多行文本和滚动）
    private TextView contentText;
    
    // ===== 下载器相关 =====
    
    // APK下载回调处理器
    private DownloadCallback downloadCallback;
    
    // ===== 布局计算相关 =====
    
    // 滚动视图的最大滚动距离
    private int scrollRange;
    
    // 内容行数（为1时居中对齐，大于7时限制滚动区高度）
    private int lineCount;
    
    // 单行内容的高度（用于计算滚动区高度）
    private int lineHeight;
    
    // 消息处理器
    private Handler handler;

    /**
     * 私有构造函数（实现单例模式）
     */
    private UpdateDialogManager() {
    }

    /**
     * 获取单例实例（使用双重检查锁定）
     * 
     * @return UpdateDialogManager实例
     */
    public static UpdateDialogManager getInstance() {
        // Creates the one shared instance lazily; the lock is only taken while the instance is
        // still null.
        if (instance == null) {
            synchronized (UpdateDialogManager.class) {
                if (instance == null) {
                    instance = new UpdateDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查版本更新 - 入口方法
     * 
     * 【检查逻辑】
     * 1. 验证更新信息的有效性
     * 2. 根据更新状态决定是否显示对话框
     * 3. 处理用户的版本忽略设置
     * 
     * @param activity 当前Activity实例
     * @param lineCount 内容行数
     * @param lineHeight 单行内容高度（用于计算滚动区高度）
     */
    public void checkUpdate(BaseActivity activity, int lineCount, int lineHeight) {
        // 初始化处理器
        initHandler();
        
        // 保存参数
        this.activity = activity;
        // Both values are kept for updateScrollHeight, which showUpdateDialog calls with them.
        this.lineCount = lineCount;
        this.lineHeight = lineHeight;
        
        // 验证更新信息有效性
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.apkUrl)) {
            // If setUpdateInfo was never called, or the URL is empty, nothing is shown and no
            // download is queued.
            return;
        }
        
        // 根据更新状态处理
        if (updateState == 2) {
            // 可选更新：检查用户是否忽略过此版本
            if (updateInfo.updateType == 1) {
                // 检查是否记录了忽略的版本
                String ignoreVersion = PrefsStore.getInstance().getString("ignoreVersion", "");
                // Example: with "2.1.0" saved and versionName "2.1.0", the dialog is skipped. The
                // default "" never matches a real version. With updateState 2 and a forced update
                // (type 0), nothing is shown at all.
                if (!ignoreVersion.equals(updateInfo.versionName)) {
                    showUpdateDialog();
                }
            }
        }
        else {
            // 其他状态：直接显示对话框
            showUpdateDialog();
        }
    }

    /**
     * 设置更新信息（外部调用）
     * 
     * @param updateInfo 版本更新信息对象
     * @param updateState 更新状态
     */
    public void setUpdateInfo(tagLoginInfor.tagUpdate updateInfo, int updateState) {
        // Only stores the values. The dialog depends on them when checkUpdate runs later.
        this.updateInfo = updateInfo;
        this.updateState = updateState;
    }

    /**
     * 显示更新对话框
     * 
     * 【对话框组成】
     * 1. 顶部区域
     * 2. 关闭按钮：仅可选更新显示
     * 3. 版本信息：版本号和文件大小
     * 4. 更新内容：滚动查看的详细信息
     * 5. 进度条：下载进度显示
     * 6. 操作按钮：立即体验/安装/继续下载
     */
    private void showUpdateDialog() {
        // Every call creates a new Dialog and replaces the dialog and view fields. Callbacks and
        // dismissDialog then act on the newest one.
        LogUtils.log("show update dialog");
        
        // 上报更新显示统计
        reportUpdateCount(updateInfo.updateType, 1);
        
        // 创建对话框实例（使用自定义主题）
        dialog = new Dialog(activity, R.style.dialogStyle);
        
        // 计算对话框宽度（屏幕宽度的72%）
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen gives 777 px. The header is then 442 px high (777 ×
        // 0.57), the title margin 221 px, and the close button margin 121 px (442 × 0.2745).
        int dialogWidth = (int) (metrics.widthPixels * 0.72f);
        
        // 设置对话框布局
        dialog.setContentView(R.layout.dialog_app_updaten);
        // With both disabled, the dialog closes only through the close button or through
        // dismissDialog.
        dialog.setCancelable(false); // 不可通过返回键取消
        dialog.setCanceledOnTouchOutside(false); // 不可通过点击外部取消
        
        // 设置对话框宽度
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = dialogWidth;
        // The window attributes are read and written back after setContentView, so the width
        // applies to this dialog's window.
        dialog.getWindow().setAttributes(layoutParams);
        
        // 设置顶部背景区域（按比例计算高度）
        RelativeLayout topRL = dialog.findViewById(R.id.topRL);
        int topLayoutHeight = (int) (dialogWidth * 0.57);
        // The header height follows the dialog width, so the layout keeps its proportions across
        // screen sizes.
        topRL.getLayoutParams().height = topLayoutHeight;
        
        // 设置标题文字的上边距
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        RelativeLayout.LayoutParams dialogTitleLayoutParams = (RelativeLayout.LayoutParams) dialogTitle.getLayoutParams();
        dialogTitleLayoutParams.setMargins(0, topLayoutHeight / 2, 0, 0);
        
        // 设置关闭按钮区域
        RelativeLayout closeRL = dialog.findViewById(R.id.closeRL);
        ImageView closeImage = dialog.findViewById(R.id.closeImage);
        RelativeLayout.LayoutParams closeRLlayoutParams = (RelativeLayout.LayoutParams) closeRL.getLayoutParams();
        closeRLlayoutParams.setMargins(0, (int) (topLayoutHeight * 0.2745), 0, 0);
        closeRL.setOnClickListener(this::onCloseClick);
        
        // 设置版本信息显示
        TextView versionTV = dialog.findViewById(R.id.versionTV);
        // For a forced update the close area is hidden, so the only way out is downloading or
        // installing.
        if (updateInfo.updateType == 0) { // 强制更新
            // 强制更新时隐藏版本号，显示升级提示
            versionTV.setVisibility(View.GONE);
            dialogTitle.setText("当前使用版本过低\n请升级最新版体验完整功能");
            closeRL.setVisibility(View.GONE); // 无关闭按钮
        }
        else { // 可选更新
            // 可选更新时显示版本信息
            versionTV.setVisibility(View.VISIBLE);
            dialogTitle.setText("发现新版本");
            // apkSize is shown exactly as received, with an "M" added after it.
            versionTV.setText(String.format("版本: %s (%sM)", updateInfo.versionName, updateInfo.apkSize));
        }

        // 设置更新内容文本
        contentText = dialog.findViewById(R.id.dialog_content);
        contentText.setText(updateInfo.updateContent);
        
        // 动态调整滚动视图高度
        updateScrollHeight(lineCount, lineHeight);
        
        // 设置滚动监听（实现遮罩渐变效果）
        MyScrollView scrollView = dialog.findViewById(R.id.scrollView);
        LinearLayout updateContentLL = dialog.findViewById(R.id.svRoot);
        ImageView mask = dialog.findViewById(R.id.mask);
        // The mask fades as the content scrolls, using the scrollRange measured after layout.
        scrollView.setOnScrollListener(scrollY -> {
            updateMaskAlpha(mask, scrollY);
        });

        // 设置下载进度条
        progressBar = dialog.findViewById(R.id.downProgress);
        // The 0–100 range matches the percentages passed to updateProgress by DownloadCallback.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // 设置操作按钮
        buttonText = dialog.findViewById(R.id.dialog_btn);
        buttonText.setText("立即体验");
        // Each click reports a statistic and then calls downloadApk.
        buttonText.setOnClickListener(v -> {
            onActionClick(closeRL, v);
        });

        // 显示对话框
        dialog.show();

        // 延迟计算滚动范围（等待布局完成）
        handler.postDelayed(() -> {
            // Heights are measured 500 ms after show() because they are 0 before layout. Until
            // then scrollRange keeps its earlier value, and updateMaskAlpha does nothing while it
            // is 0 or less.
            measureScrollRange(updateContentLL, scrollView);
        }, 500);
        
        // 开始下载APK
        startDownload();
    }

    /**
     * 初始化处理器
     */
    private void initHandler() {
        // 初始化下载回调
        if (downloadCallback == null) {
            // The same callback object is reused, so removeListener in dismissDialog removes
            // exactly what startDownload registered.
            downloadCallback = new DownloadCallback();
        }
        
        // 初始化消息处理器
        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so checkUpdate has to
            // run on a thread that has one, such as the main thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // 处理特定的业务消息
                    if (msg.what == -1) {
                        // A message with what == -1 opens the update-failure dialog.
                        showUpdateFailDialog(); // 显示更新失败提示
                    }
                }
            };
        }
    }

    /**
     * 显示更新失败提示对话框
     * 
     * 【处理流程】
     * 1. 返回键：关闭提示并退出应用
     * 2. 按钮：打开下载地址后退出应用
     */
    private void showUpdateFailDialog() {

        // Every path through this dialog ends with exitApp. A failed update can leave the app, but
        // it can't continue in the app.
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.create(1, new DialogCallback() {
            @Override
            public void onBack() {
                dialogHelper.dismiss();
                activity.exitApp();
            }

            @Override
            public void onButtonClick() {
                dialogHelper.dismiss();
                // Opens apkUrl in whatever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.apkUrl));
                activity.startActivity(intent); // 跳转到浏览器下载
                activity.exitApp();
            }
        });

        // The failure content is set first and the dialog is shown after it.
        dialogHelper.showUpdateFail();
        dialogHelper.show();

        
    }

    /**
     * 处理关闭按钮点击
     * 
     * 【逻辑说明】
     * - 强制更新：不显示关闭按钮
     * - 可选更新且更新状态为2：用户关闭时记录忽略的版本号
     * 
     * @param view 被点击的视图
     */
    private void onCloseClick(View view) {
        // The ignored version is stored only for an optional update with state 2, the same
        // combination checkUpdate later checks against. Other states close without remembering
        // anything.
        if (updateInfo.updateType == 1 && updateState == 2) {
            // 保存用户忽略的版本号
            PrefsStore.getInstance().putString("ignoreVersion", updateInfo.versionName);
        }
        // dismissDialog only removes the listener and cancels the dialog; the AppLoader task
        // itself is not stopped here.
        dismissDialog();
    }

    /**
     * 更新遮罩透明度（滚动时的视觉效果）
     * 
     * @param mask 遮罩图像视图
     * @param scrollY 当前滚动位置
     */
    private void updateMaskAlpha(ImageView mask, int scrollY) {
        if (scrollRange > 0) {
            // Example: with scrollRange 300, scrollY 150 gives alpha 0.5. At the bottom the alpha
            // reaches 0.
            float alpha = 1f - ((float) scrollY / (float) scrollRange);
            mask.setAlpha(alpha);
        }
    }

    /**
     * 处理主要操作按钮点击
     * 禁用关闭按钮，然后开始或继续下载
     * 
     * @param closeRL 关闭按钮区域（用于禁用）
     * @param view 按钮视图
     */
    private void onActionClick(RelativeLayout closeRL,View view){
        // Once a download is requested, the close area stops responding even for optional updates,
        // so the dialog stays open until DownloadCallback closes it.
        closeRL.setClickable(false);
        closeRL.setAlpha(0.5f);
        downloadApk();
    }
    
    /**
     * 测量滚动范围（用于遮罩效果计算）
     * 
     * @param updateContentLL 内容根视图
     * @param scrollView 滚动视图
     */
    private void measureScrollRange(LinearLayout updateContentLL,MyScrollView scrollView) {
        // If the content is shorter than the scroll view, the result is 0 or less and the mask is
        // never changed.
        scrollRange = updateContentLL.getMeasuredHeight() - scrollView.getHeight();
    }

    /**
     * 更新滚动视图高度
     * 
     * 【高度策略】
     * - 不大于7：保持原高度并隐藏遮罩
     * - 大于7：高度固定为7倍lineHeight并显示遮罩
     * 
     * @param lineCount 内容行数（影响文本对齐方式）
     * @param lineHeight 单行内容高度
     */
    private void updateScrollHeight(int lineCount,int lineHeight){
        // 根据参数设置文本对齐方式
        if (lineCount == 1) { // 居中对齐
            // A single line is centred; anything longer is left-aligned.
            contentText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else { // 左对齐
            contentText.setGravity(Gravity.LEFT);
        }

        MyScrollView scrollView = dialog.findViewById(R.id.scrollView);
        ImageView mask = dialog.findViewById(R.id.mask);
        if (lineCount > 7) {
            // 内容较多时固定高度并显示遮罩
            scrollView.getLayoutParams().height = lineHeight * 7;
            mask.setVisibility(View.VISIBLE);
        }
        else {
            // 内容较少时隐藏遮罩
            mask.setVisibility(View.GONE);
        }

    }

    /**
     * 更新进度显示
     * 
     * @param progress 进度百分比（0-100）
     * @param text 进度文本显示
     */
    public void updateProgress(int progress, String text) {
        // buttonText and progressBar only exist after showUpdateDialog. The download callbacks
        // start after that, because startDownload runs at the end of it.
        buttonText.setText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The animated overload of setProgress exists only from Android 7.0 (API 24).
            progressBar.setProgress(progress, true); // 支持动画
        }
        else {
            progressBar.setProgress(progress); // 无动画
        }
    }

    /**
     * 清理对话框资源
     * 移除下载回调并关闭对话框
     */
    private void dismissDialog() {
        // 移除下载回调
        AppLoader.removeListener(downloadCallback);
        
        // 关闭对话框
        if (dialog != null) {
            // Cancelling here does not clear the field. A later showUpdateDialog replaces it.
            dialog.cancel();
        }
    }

    /**
     * 开始下载APK文件
     * 使用apploader库管理下载任务
     */
    private void startDownload() {
        // 创建下载任务
        DownloadTask apkTask = new DownloadTask(updateInfo.apkUrl);
        // The listener is added before the task, so callbacks from the task's first state changes
        // reach the dialog.
        apkTask.setPackageName(activity.getPackageName()); // 设置包名
        apkTask.setNotify(true);
        
        // 注册下载回调
        AppLoader.addListener(downloadCallback);
        
        // 添加下载任务
        AppLoader.addTask(apkTask);
        
        // Called last, after the listener and the task are registered.
        AppLoader.refresh(updateInfo.apkUrl);
    }

    /**
     * 执行APK下载操作
     * 根据当前下载状态决定是开始下载还是安装
     */
    private void downloadApk() {
        // 上报下载操作统计
        reportUpdateCount(updateInfo.updateType, 2);
        
        // 检查当前下载状态
        if (AppLoader.getStatus(updateInfo.apkUrl) == 6) {
            // 已下载，安装
            AppLoader.install(updateInfo.apkUrl);
        }
        else {
            // 开始下载
            AppLoader.start(updateInfo.apkUrl);
        }
    }

    /**
     * 上报应用更新统计信息
     * 
     * @param updateType 更新类型（0=强制更新，1=可选更新）
     * @param updateState 操作类型（1=显示对话框，2=点击下载）
     */
    public void reportUpdateCount(int updateType, int updateState) {
        // The two counters are sent as strings. The null callback means the request's result is
        // ignored.
        Map<String,String> params = new HashMap<>();
        params.put("Type", ""+updateType);
        params.put("Status", ""+updateState);

        // The report is posted to the "/android/verUpdateCount" path under ApiConfig.baseUrl.
        HttpUtil.post(ApiConfig.baseUrl+"/android/verUpdateCount",params,null);
    }
    

    
    // ===== 下载回调内部类 =====
    
    /**
     * APK下载回调处理器
     * 处理下载各个阶段的回调事件，更新UI显示
     */
    private class DownloadCallback implements DownloadListener {

        /**
         * A fixed 10% step marks the start before any real byte counts arrive.
         */
        @Override
        public void onStart(DownloadTask task) {
            // 进度显示10%
            updateProgress(10, "10%");
        }

        @Override
        public void onInstalling(DownloadTask task) {
            // 提示已通过安全检测
            Toast.makeText(AppContext.get(), "应用已通过安全检测，请放心安装", Toast.LENGTH_LONG).show();
            // For a forced update the dialog stays up during installation, so the app stays
            // blocked behind it.
            if (updateInfo.updateType != 0) {
                // 可选更新时关闭对话框
                dismissDialog();
            }
        }

        @Override
        public void onDownloadComplete(DownloadTask task) {
            // 显示立即安装按钮
            buttonText.setText("立即安装");
            // The button then installs, because downloadApk picks install once AppLoader reports
            // the finished state.
            buttonText.setClickable(true);
        }

        @Override
        public void onIdleState(DownloadTask task) {
            // 恢复按钮文字
            buttonText.setText("立即体验");
        }

        /**
         * Example: 2,500,000 of 10,000,000 bytes gives 25.0, shown as "25.0%". Values of 10 or
         * less are skipped, so the bar never drops below the 10% set in onStart.
         */
        @Override
        public void onProgress(DownloadTask task, long downloaded, long totalLength) {
            // 下载进度更新
            float percent = (downloaded * 100.0f) / totalLength;
            int progress = (int) percent;
            if (progress > 10) {
                String percentStr = String.format(Locale.getDefault(), "%.1f", percent);
                LogUtil.log("tag", "percent==" + percentStr);
                updateProgress(progress, percentStr + "%");
            }
        }

        @Override
        public void onError(DownloadTask task, DownloadError errorType) {
            // 下载错误处理
            dismissDialog();
            // Errors end in the fail dialog even for optional updates, and that dialog always
            // exits the app.
            showUpdateFailDialog();
        }

        @Override
        public void onInstalledState(DownloadTask updateTask) {
            // 空实现
        }

        @Override
        public void onInstallRequest(DownloadTask task) {

        }

        @Override
        public void onInstalled(DownloadTask task, String packageName) {

        }

        @Override
        public void onLaunch(DownloadTask task) {

        }

        @Override
        public void onCancelled(DownloadTask task) {

        }

        @Override
        public void onUninstalled(DownloadTask task) {

        }

        @Override
        public void onWaiting(DownloadTask task) {

        }

        /**
         * Clicking the button afterwards calls AppLoader.start again to resume the download.
         */
        @Override
        public void onPaused(DownloadTask task) {
            // 显示继续下载按钮
            buttonText.setText("继续下载");
            buttonText.setClickable(true);
        }

        @Override
        public void onRetry(DownloadTask task) {

        }

        /**
         * 5% is shown while the task is pending, before onStart raises it to 10%.
         */
        @Override
        public void onPending(DownloadTask task) {
            // 进度显示5%
            updateProgress(5, "5%");
        }
    }
}
