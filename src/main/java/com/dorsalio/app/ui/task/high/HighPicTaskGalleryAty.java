/*
 * Shows one task's details fetched from the server and lets the user pick a screenshot to submit
 * for it. checkInit reads appId and taskType from the intent. initViews binds a still-hidden
 * layout and registers for events. loadData posts to the detail API; a parsed response fills the
 * views, stores limits in AppConfig and may show a notice dialog. The choose button opens the
 * screenshot filter screen with request code 2. Its result is decoded, rotated, saved to a temp
 * file and handed to a ViewShotSuccess that is reused for later shots. onDestroy calls
 * TaskUtils.release and unregisters the event listener.
 */
package com.dorsalio.app.ui.task.high;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.core.util.DensityUtils;
import lib.common.core.event.EventListener;
import lib.common.core.event.EventCenter;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import lib.common.core.image.BitmapDecoder;
import lib.common.core.util.JsonUtils;

import com.fc.tjlib.picViewer.PicItem;
import com.fc.tjlib.picViewer.PicViewer;
import com.dorsalio.app.auth.LoginChecker;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagPic;
import com.dorsalio.app.model.tagTaskDetailInfo;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.crop.BitmapUtils;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.task.jt.PicTaskFilterActivity;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewShotSuccess;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HighPicTaskGalleryAty extends BaseActivity implements View.OnClickListener, EventListener {
    /**
     * Intent extras sent as IDTask and ForAppTaskType in the detail request, and passed to
     * showDiscardConfirm on back.
     */
    private String appId, taskType;
    /**
     * The latest decoded screenshot, replaced on each successful result from the filter screen and
     * read by saveShotToFile.
     */
    private Bitmap shotBitmap;
    private ViewShotSuccess shotSuccessView;
    private ScrollView scrollView;
    private ImageView iconView;
    private TextView nameView, rmbView, stepView, exampleView;
    private Button choosePicButton;
    /**
     * Null until the detail request succeeds. The event handler checks it, while the click
     * handlers rely on the buttons being wired only in showTaskDetail.
     */
    private tagTaskDetailInfo taskDetail;
    private PicViewer picViewer;
    /**
     * Limits the task notice to one display per activity instance.
     */
    private boolean noticeShown;

    /**
     * Screens taller than 1280 use BitmapDecoder.decodeSampled with 2, and other screens decode
     * the file directly. Rotation is applied only to a non-null bitmap with a positive angle, and
     * null is returned when decoding fails.
     */
    private Bitmap loadBitmap(String path, int rotate){
        Bitmap bitmap = null;
        if(AppConfig.screenHeight > 1280) {
            bitmap = BitmapDecoder.decodeSampled(path, 2);
        }else{
            bitmap = BitmapDecoder.decode(path);
        }
        if(bitmap != null && rotate > 0){
            bitmap = BitmapUtils.rotateBitmap(rotate, bitmap);
        }
        return bitmap;
    }

    private void showTaskDetail(tagTaskDetailInfo model){
        // Stored first because the click handlers, the event handler and onActivityResult all read
        // this detail later.
        taskDetail = model;
        // 记录配置信息
        AppConfig.timeLimit = taskDetail.TimeLimit;
        AppConfig.screenshotsDir = taskDetail.ScreenshotsDir;
        AppConfig.deviceSupported = isDeviceSupported(taskDetail.limitList);
        // The content becomes visible only once data is present; initViews left it invisible.
        scrollView.setVisibility(View.VISIBLE);
        // 加载logo图片
        ImageLoader.loadImage(taskDetail.Logo, null, new ImageLoadListener(){
            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String errorTip) {
            }
        });
        // 名称
        nameView.setText(String.format(getResources().getString(R.string.pictask_taskname), taskDetail.Title));
        // 佣金
        rmbView.setText(taskDetail.Gold);
        // 步骤说明
        stepView.setText(Html.fromHtml(taskDetail.Content));
        // 监听按钮点击事件
        choosePicButton.setOnClickListener(this);
        exampleView.setOnClickListener(this);
        // The example view is hidden when there are no demo pictures, so its click never reads a
        // null or empty list.
        if(taskDetail.DemoPicList == null || taskDetail.DemoPicList.size() < 1){
            exampleView.setVisibility(View.GONE);
        }
        // 提醒公告
        if(!TextUtils.isEmpty(taskDetail.NoticeMsg)){
            showNoticeDialog(taskDetail.NoticeMsg);
        }
    }

    private void showNoticeDialog(String msg){
        // Both the button and the back callback only dismiss the dialog.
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
    public void exitApp() {
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected boolean checkInit() {
        // Continues when at least one of appId and taskType is non-empty; when both are empty,
        // initialization stops.
        if((getIntent() == null)) return false;
        appId = getIntent().getStringExtra("appId");
        taskType = getIntent().getStringExtra("taskType");
        if(!TextUtils.isEmpty(appId) || !TextUtils.isEmpty(taskType)){
            return true;
        }
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        EventCenter.getInstance().register(this);
        setContentView(R.layout.activity_taskpic_gallery);
        ((ViewTitle)findViewById(R.id.title)).setup(this,"放弃","应用任务详情");
        scrollView = findViewById(R.id.rootContainer);
        scrollView.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        rmbView = findViewById(R.id.rmb);
        stepView = findViewById(R.id.taskStep);
        exampleView = findViewById(R.id.example);
        choosePicButton = findViewById(R.id.choosePic);

        LinearLayout containerLL = findViewById(R.id.containerLL);
        // Screens 480 wide or narrower get 25 dp of side padding on the container.
        if(AppConfig.screenWidth <= 480){// 480以下的屏幕
            int padding = DensityUtils.dp2px(25.0F);
            containerLL.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    protected void loadData() {
        // The timer is released in both callbacks. Error code 10 is passed to showRetryDialog with
        // the same path and 2.
        showNetLoading("/android/appTaskDetail", 2);

        Map<String, Object> params = new HashMap<>();
        params.put("IDTask", appId);
        params.put("ForAppTaskType", taskType);

        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", params, new HttpCallback() {
            @Override
            public void onFailure(ApiResponse apiResponse, HttpResult result) {
                hideNetLoading();
                // Only error code 10 leads to the retry dialog; any other failure just hides the
                // loading indicator and leaves the content invisible.
                if(apiResponse.getCode() == 10){
                    TaskUtils.showRetryDialog(HighPicTaskGalleryAty.this, "/android/appTaskDetail", 2, result);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                hideNetLoading();
                // A null parse result shows a data-error toast, and the page stays hidden.
                tagTaskDetailInfo model = JsonUtils.fromJson(result, tagTaskDetailInfo.class);
                if(model != null){
                    showTaskDetail(model);
                }else{
                    ToastHelper.getInstance().showResourceToast(R.string.toast_error_data_analyze, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        // Shows the task notice at most once per activity. If detail or AppName is not loaded yet,
        // the event is ignored and a later one can still show it.
        if(what == 22222){
            if(noticeShown) return;
            if(taskDetail != null && !TextUtils.isEmpty(taskDetail.AppName)){
                noticeShown = true;
                TaskUtils.showTaskNotice(HighPicTaskGalleryAty.this, 1, taskDetail.AppName, taskDetail.Logo);
            }
        }
    }

    public String saveShotToFile(){
        String filePath = BitmapUtils.createTempFileName();
        // The size cap depends on screen height: 200 on screens taller than 1280 and 100
        // otherwise. An empty returned path is treated as a failed save by onActivityResult.
        int maxSizeKb = AppConfig.screenHeight > 1280 ? 200 : 100;
        filePath = BitmapUtils.saveBitmap(filePath, shotBitmap, maxSizeKb);
        return filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2, the code used when opening the filter screen, is handled. The
        // "path" extra is required, and getInt returns 0 when "rotate" is absent, which leaves the
        // image unrotated.
        if (resultCode == RESULT_OK && requestCode == 2) {// 截图成功
            String path = data.getExtras().getString("path");
            if(TextUtils.isEmpty(path)) return;

            int rotate = data.getExtras().getInt("rotate");
            shotBitmap = loadBitmap(path, rotate);
            if (shotBitmap != null) {// 加载到图片成功
                String imgPath = saveShotToFile();
                if (TextUtils.isEmpty(imgPath)) {
                    ToastHelper.getInstance().showToast("保存图片失败，请重新截图", Toast.LENGTH_SHORT);
                    return;
                }

                if(shotSuccessView == null){
                    // Created once with the first demo picture, none when DemoPicList is empty.
                    // Later shots reuse this view.
                    shotSuccessView = new ViewShotSuccess(HighPicTaskGalleryAty.this, taskDetail.SubmitTip,
                            taskDetail.DemoPicList == null || taskDetail.DemoPicList.isEmpty() ? null : taskDetail.DemoPicList.get(0));
                }
                // Every shot reuses the same view and passes the task and IDJT from the loaded
                // detail.
                shotSuccessView.show(5, shotBitmap, imgPath, taskDetail.IDTask, taskDetail.IDJT, 0);
            } else {// 加载图片失败
                ToastHelper.getInstance().showResourceToast(R.string.get_picresource_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the example viewer, then the shot view, and only after that asks
        // whether to discard the task.
        if(picViewer != null && picViewer.handleBack()){
            return;
        }
        if(shotSuccessView != null && shotSuccessView.handleBack()){
            return;
        }
        onBackClick();
    }

    @Override
    public void onBackClick() {
        // Leaving by back or by the title button always goes through a discard confirmation built
        // from appId and taskType.
        showDiscardConfirm(appId, taskType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choosePic:{// 选择截图，跳转到截图筛选页面
                // 检查登录态
                LoginChecker loginChecker = new LoginChecker(HighPicTaskGalleryAty.this);
                loginChecker.check(new LoginChecker.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Request code 2 must match the check in onActivityResult, or the chosen
                        // screenshot is ignored.
                        ActivityUtils.startActivityForResult(HighPicTaskGalleryAty.this, PicTaskFilterActivity.class, 2, null);
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case R.id.example:{// 查看案例
                // The viewer list is built once from every demo picture without filtering, and
                // later clicks reopen the viewer at the first picture.
                if(picViewer == null){
                    List<PicItem> picItems = new ArrayList<>();
                    int picsize = taskDetail.DemoPicList.size();
                    for(int i=0;i<picsize;i++) {
                        tagPic pic = taskDetail.DemoPicList.get(i);
                        PicItem picItem = new PicItem();
                        picItem.url = pic.Src;
                        picItem.height = pic.High;
                        picItem.width = pic.Width;
                        picItems.add(picItem);
                    }
                    picViewer = new PicViewer(HighPicTaskGalleryAty.this, picItems, 0, AppConfig.screenWidth, AppConfig.screenHeight);
                }else {
                    picViewer.showAt(0);
                }
            }
            break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in initViews, so no events reach the
        // destroyed activity.
        super.onDestroy();
        TaskUtils.release(this);
        EventCenter.getInstance().unregister(HighPicTaskGalleryAty.this);
    }
}
