/*
 * Loads a task's details, shows the task's web page and lets the user capture the visible window
 * as the task screenshot. checkInit reads the appId and taskType extras, and loadData posts them
 * to /android/appTaskDetail. showTaskDetail then stores taskDetail, hides the example button when
 * there are no demo pictures, and loads the page. A shot click checks the submitting state, the
 * capturing flag and an optional allowed URL. captureScreen then crops off the status bar, saves a
 * JPEG and keeps the bitmap in screenshot for ViewShotSuccess. Back presses go first to the
 * picture viewer, then to the shot success view, and only then to the discard confirmation.
 */
package com.dorsalio.app.ui.task.high;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;

import com.dorsalio.app.ui.crop.BitmapUtils;
import com.fc.tjlib.picViewer.PicItem;
import com.fc.tjlib.picViewer.PicViewer;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.model.tagPic;
import com.dorsalio.app.model.tagTaskDetailInfo;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewShotSuccess;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.ViewWeb;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HighPicTaskWebShotAty extends BaseActivity implements View.OnClickListener {

    private ViewWeb webView;
    private Button exampleButton;
    private Button prePageButton;

    private RelativeLayout containerLayout;

    private String appId;
    /**
     * Null until the detail request succeeds; both the example click and the shot click read it.
     */
    private tagTaskDetailInfo taskDetail;
    private String taskType;

    /**
     * The last cropped capture, handed to ViewShotSuccess together with its saved path; each
     * capture replaces it.
     */
    private Bitmap screenshot;

    /**
     * Built lazily on the first example click and reused afterwards.
     */
    private PicViewer picViewer;

    private boolean capturing;//是否正在截屏

    /**
     * Created on the first successful capture and reused for later ones.
     */
    private ViewShotSuccess shotSuccessView;

    @Override
    public void exitApp() {
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected boolean checkInit() {
        // Passes when at least one extra is non-empty. Both missing or empty, or a null intent,
        // gives false.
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

        setContentView(R.layout.activity_taskpic_shotweb);

        containerLayout = findViewById(R.id.containerRL);

        RelativeLayout refresh = findViewById(R.id.refresh);

        // Stays hidden until a parsed detail arrives, so a failed or unparseable reply leaves the
        // container hidden.
        containerLayout.setVisibility(View.INVISIBLE);

        ViewTitle title = findViewById(R.id.title);
        title.setup(this, "放弃", "应用任务详情");

        webView = findViewById(R.id.viewWeb);

        exampleButton = findViewById(R.id.example);
        Button shotPicButton = findViewById(R.id.shotPic);
        prePageButton = findViewById(R.id.prePage);
        prePageButton.setVisibility(View.INVISIBLE);

        exampleButton.setOnClickListener(this);
        shotPicButton.setOnClickListener(this);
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

                        // Only error code 10 gets the retry dialog; any other failure just hides
                        // the loading indicator.
                        if (errorResponse.getCode() == 10) {
                            TaskUtils.showRetryDialog(HighPicTaskWebShotAty.this,
                                    "/android/appTaskDetail", 1, originObj);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        hideNetLoading();

                        // A null parse result shows a data error toast and does not call
                        // showTaskDetail.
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

    private void showTaskDetail(tagTaskDetailInfo taskDetail) {

        this.taskDetail = taskDetail;

        if (!TextUtils.isEmpty(taskDetail.NoticeMsg)) {
            showNoticeDialog(taskDetail.NoticeMsg);
        }

        List<tagPic> demoList = taskDetail.DemoPicList;
        // Only a null or empty list hides the button; entries are not checked one by one here.
        if (demoList == null || demoList.size() < 1) {
            exampleButton.setVisibility(View.INVISIBLE);
        }

        containerLayout.setVisibility(View.VISIBLE);

        webView.loadUrl(this, taskDetail.JTUrl_AD,
                4);
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable,
                                 String ip) {
        // Both arguments are ignored. Only the back-page button is refreshed, based on the web
        // view's history.
        if (webView.canGoBack()) {
            prePageButton.setVisibility(View.VISIBLE);
        } else {
            prePageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoticeDialog(String msg) {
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
        dialog.showRefusePic(msg);
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // An open picture viewer takes the back press first.
        if (picViewer != null && picViewer.handleBack()) {
            return;
        }

        // The shot success view is asked second, so it handles back before the discard
        // confirmation.
        if (shotSuccessView != null && shotSuccessView.handleBack()) {
            return;
        }

        onBackClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.example:

                if (picViewer == null) {
                    List<PicItem> picList =
                            new ArrayList<>();
                    // Converts every DemoPicList entry without checks. showTaskDetail hides the
                    // button when the list is null or empty, so a click here expects a non-empty
                    // list.
                    for (int i = 0, size = taskDetail.DemoPicList.size(); i < size; i++) {
                        tagPic pic = taskDetail.DemoPicList.get(i);
                        PicItem viewerPic =
                                new PicItem();
                        viewerPic.url = pic.Src;
                        viewerPic.height = pic.High;
                        viewerPic.width = pic.Width;
                        picList.add(viewerPic);
                    }

                    picViewer = new PicViewer(this, picList, 0,
                            AppConfig.screenWidth,
                            AppConfig.screenHeight);
                } else {
                    picViewer.showAt(0);
                }

                break;

            case R.id.shotPic:

                // Nothing happens while TaskUtils reports a submission or while a capture is
                // marked as running.
                if (!TaskUtils.isSubmitting()) {
                    if (capturing) {
                        return;
                    }

                    // 是否要控制用户按照网站要求的地址进行截图
                    boolean controlUrl = !TextUtils.isEmpty(taskDetail.JTUrl_Allow);
                    // With a non-empty JTUrl_Allow, capture goes ahead only when the current URL
                    // contains it. An empty JTUrl_Allow puts no limit on the URL.
                    if (controlUrl) {
                        String currentUrl = webView.getUrl();

                        LogUtil.log("tag", "web shot cur url==" + currentUrl);

                        // For example, with JTUrl_Allow "/detail", a current URL ending in
                        // /app/detail?id=3 passes, while one ending in /app/list is refused with a
                        // toast.
                        if (!currentUrl.contains(taskDetail.JTUrl_Allow)) {
                            ToastHelper.getInstance().showToast("请按照截图要求进行截图",
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    // An empty path means the capture or save failed, and captureScreen has
                    // already shown a toast, so nothing more is done here.
                    String savePath = captureScreen();
                    if (!TextUtils.isEmpty(savePath)) {
                        // Created once with the submit tip and the first demo picture (none when
                        // the list is empty); later captures reuse it, so those two values come
                        // from the first time.
                        if (shotSuccessView == null) {
                            shotSuccessView = new ViewShotSuccess(this, taskDetail.SubmitTip,
                                    taskDetail.DemoPicList == null || taskDetail.DemoPicList.isEmpty() ? null : taskDetail.DemoPicList.get(0));
                        }
                        // screenshot holds the bitmap produced by the captureScreen call just
                        // above.
                        shotSuccessView.show( 6,
                                screenshot, savePath, taskDetail.IDTask,
                                taskDetail.IDJT,0);
                    }
                }
                break;

            case R.id.prePage:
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

    @SuppressLint("NewApi")
    private String captureScreen() {

        // Set for the whole capture, so shot clicks return early until it is cleared at the end.
        capturing = true;

        String shotPath = "";
        // View是你需要截图的View
        View view = getWindow().getDecorView();
        // Enabling and building the drawing cache renders the decor view, which is the whole
        // window, into a bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {

            Rect frame = new Rect();
            // 测量屏幕宽和高
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            // The top of the visible display frame is taken as the status bar height.
            int statusBarHeight = frame.top;

            // Cuts that many rows from the top: a 1080 x 1920 cache with statusBarHeight 72 gives
            // a 1080 x 1848 screenshot.
            screenshot = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(),
                    bitmap.getHeight() - statusBarHeight);
            view.setDrawingCacheEnabled(false);
            if (screenshot != null) {

                // tall and large screenshots are saved with a different setting
                int byteCount = screenshot.getRowBytes() * screenshot.getHeight();
                // Large means taller than 1280 px and over 1536 KB. With 4320 bytes per row (1080
                // px at 4 bytes each) and 1848 rows, the size is 7,983,360 bytes, which is 7796
                // KB, so both conditions hold and 150 is passed instead of 70.
                boolean large = screenshot.getHeight() > 1280 && byteCount
                        / 1024 > 1536;

                // Every capture is saved under the same file name, and an empty returned path is
                // treated as a failed save.
                shotPath = BitmapUtils.saveBitmap(
                        "samplewebscreenshot.jpg",
                        screenshot,
                        large ? 150 : 70);
                if (TextUtils.isEmpty(shotPath)) {
                    ToastHelper.getInstance().showToast("截图保存失败请重试", Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.getInstance().showToast("截图失败请重试", Toast.LENGTH_SHORT);
            }
            bitmap.recycle();
        } else {
            ToastHelper.getInstance().showToast("截图失败请重试", Toast.LENGTH_SHORT);
        }

        // Cleared on every path, including the failure toasts, so the next shot click is accepted.
        capturing = false;

        return shotPath;
    }
}
