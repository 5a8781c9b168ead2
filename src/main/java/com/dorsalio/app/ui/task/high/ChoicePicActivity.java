/*
 * Collects a set of screenshots and optional extra text fields for one task and uploads them in
 * one request. checkInit parses the model from the intent's "data" extra. initViews wires the
 * submit button and a touch guard. loadData builds one pick row per required screenshot (JTNum)
 * and one input row per OtherInfo entry, and gathers the usable demo pictures into a shared viewer
 * list. On submit every row is checked, then submitPics sends the files and the Base64-encoded
 * info to an endpoint chosen by model.from. The submitting flag blocks touches and back navigation
 * until the upload fails, and success finishes the activity with RESULT_OK.
 */
package com.dorsalio.app.ui.task.high;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.core.util.JsonUtils;

import com.fc.tjlib.picViewer.PicItem;
import com.fc.tjlib.picViewer.PicViewer;
import com.dorsalio.app.auth.LoginChecker;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagChoicePicModel;
import com.dorsalio.app.model.tagPic;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.task.jt.PicTaskFilterActivity;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewChoiceInforItem;
import com.dorsalio.app.ui.view.ViewChoicePicItem;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.upload.UploadCallback;
import com.dorsalio.app.upload.UploadManager;
import com.dorsalio.app.utils.ActivityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoicePicActivity extends BaseActivity implements PlatformDownListener {

    /**
     * Parsed from the intent in checkInit; when it is null, loadData finishes the activity instead
     * of building any rows.
     */
    private tagChoicePicModel model;
    private LinearLayout picListLayout, inforListLayout;
    private TextView submitTipView;
    /**
     * True from the start of submitPics until the upload fails. It is never reset on success,
     * because the activity finishes then. While it is true, submit clicks, touches on the root
     * layout and back presses are ignored.
     */
    private boolean submitting;
    private Button submitButton;
    /**
     * One row per required screenshot, null when JTNum is 0. Row i pairs with the i-th DemoPicList
     * entry, and onActivityResult treats a request code below the array length as a row index.
     */
    private ViewChoicePicItem[] picItems;
    private ViewChoiceInforItem[] inforItems;

    /**
     * Holds only demo pictures with a non-empty Src and a positive height and width, so its
     * indexes need not match picItems; that is why showPicViewer looks pictures up by URL.
     */
    private List<PicItem> picViewerItems;
    private PicViewer picViewer;

    /**
     * Both branches report success to WebBridge and close with RESULT_OK. Only the from == 1 path
     * passes the response's Content field, defaulting to an empty string.
     */
    private void onUploadSuccess(JSONObject result){
        if(model.from == 1){
            WebBridge.getInstance().sendResult(1, result.optString("Content", ""));
            setResult(RESULT_OK);
            exitApp();
        }else{
            WebBridge.getInstance().sendResult(1, null);
            setResult(RESULT_OK);
            exitApp();
        }
    }
    /**
     * Rebuilds the same endpoint URL that submitPics chose, so the logged error names the API that
     * failed. from 1 and from 2 have their own paths, and any other value uses the list endpoint.
     */
    private void logUploadError(int errorCode, String message){
        String api = "";
        if(model.from == 1){
            api = ApiConfig.baseUrl + "/android/appTaskJtUpload";
        }else if(model.from == 2){
            api = ApiConfig.baseUrl + "/android/appTaskGeUpload";
        }else{
            api = ApiConfig.baseUrl + "/android/appTaskGeUploadList";
        }
        logHttpError(api, message, errorCode);
    }
    private void submitPics(){
        // Set before the request starts so that a second click, or a touch that arrives while the
        // request runs, is dropped.
        submitting = true;

        submitButton.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
        submitButton.setText("提交截图中，请稍后");

        Map<String, Object> params = new HashMap<>();
        params.put("IDTask", model.IDTask);
        // Seconds since the epoch, sent as a string; for example, 1700000000123 ms becomes
        // "1700000000".
        params.put("tokenTime", "" + System.currentTimeMillis()/1000);
        List<String> fileList = new ArrayList<>();
        // Paths are added in row order, so the upload lists the files in the same order as the
        // rows on screen.
        if(picItems != null){
            for (ViewChoicePicItem item : picItems){
                fileList.add(item.getPicPath());
            }
        }
        if(inforItems != null && inforItems.length > 0){
            JSONArray jsonArray = new JSONArray();
            for(ViewChoiceInforItem item : inforItems){
                jsonArray.put(item.getInfo());
            }
            // The info array is turned into JSON, Base64-encoded without line breaks and sent with
            // Encrypted set to 1. With no info rows, neither key is sent.
            byte[] contentByte = Base64.encode(jsonArray.toString().getBytes(),Base64.NO_WRAP);
            String content = null;
            try {
                content = new String(contentByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.put("OtherInfo", content);
            params.put("Encrypted", 1);
        }

        String api = "";
        if(model.from == 1){
            // Only the from == 1 endpoint receives the IDJT field.
            params.put("IDJT", model.IDJT);
            api = ApiConfig.baseUrl + "/android/appTaskJtUpload";
        }else if(model.from == 2){
            api = ApiConfig.baseUrl + "/android/appTaskGeUpload";
        }else{
            api = ApiConfig.baseUrl + "/android/appTaskGeUploadList";
        }
        UploadManager.getInstance().upload(params, fileList, api, 0, 2, new UploadCallback() {
            @Override
            public void onFailure(int bizType, int status, int errorCode, String message) {
                // Clearing the flag lets the user tap submit, touch the screen and go back again;
                // the button takes a red background and a retry label.
                submitting = false;
                submitButton.setBackgroundResource(R.drawable.selector_shape_red);
                submitButton.setText("提交失败，重新提交");
                logUploadError(errorCode, message);
            }

            @Override
            public void onSuccess(int bizType, int status, Object resultData) {
                onUploadSuccess((JSONObject) resultData);
            }

            @Override
            public void onProgress(int bizType, int status, int progress) {

            }
        });
    }

    @Override
    public void exitApp() {
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected boolean checkInit() {
        String data = getIntent().getStringExtra("data");
        // Always returns true, so initialization continues even when the extra is missing; a null
        // model is handled in loadData.
        model = JsonUtils.fromJson(data, tagChoicePicModel.class);
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choice_pic);
        ((ViewTitle)findViewById(R.id.title)).setup(this,"","选择截图");

        LinearLayout parent = findViewById(R.id.LL);
        picListLayout = findViewById(R.id.picList);
        inforListLayout = findViewById(R.id.inforList);
        submitTipView = findViewById(R.id.submitTip);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent's touch listener does not see the button's own touches.
                if(submitting) return;
                // 提交截图之前，判断下是否拍照等完成
                if(picItems != null) {
                    // Every screenshot row must hold a picture; the first empty row shows a toast
                    // and stops the submission.
                    for (ViewChoicePicItem item : picItems) {
                        if (!item.hasPic()){
                            ToastHelper.getInstance().showToast("请先选择所有截图！", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
                if(inforItems != null){
                    // Each info row checks its own input. The first failing row stops the
                    // submission, and no toast is shown here for it.
                    for(ViewChoiceInforItem item : inforItems){
                        if(!item.checkInput()){
                            return;
                        }
                    }
                }
                submitPics();
            }
        });
        // 屏蔽上传期间触摸事件
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch while an upload runs; returning false lets it
                // through to normal handling.
                if(submitting) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        if(model != null){
            // SubmitTip is rendered as HTML, and an empty tip hides its view.
            if(TextUtils.isEmpty(model.SubmitTip)){
                submitTipView.setVisibility(View.GONE);
            }else{
                submitTipView.setText(Html.fromHtml(model.SubmitTip));
            }

            // 重建预览图组
            picViewerItems = new ArrayList<>();
            // 重建拍照项列表
            if(model.JTNum > 0){
                picItems = new ViewChoicePicItem[model.JTNum];
                for(int i=0;i<model.JTNum;i++){
                    picItems[i] = new ViewChoicePicItem(getApplicationContext());
                    String demoPicUrl = "";
                    // A row past the end of DemoPicList, or one whose demo entry lacks a source or
                    // a size, gets an empty demo URL. For example, JTNum 3 with two valid demos
                    // leaves the third row's URL empty.
                    if(model.DemoPicList != null && model.DemoPicList.size() > i) {
                        tagPic pic = model.DemoPicList.get(i);
                        if(pic != null && !TextUtils.isEmpty(pic.Src) && pic.High > 0 && pic.Width > 0){
                            demoPicUrl = pic.Src;
                            PicItem picItemInfo = new PicItem();
                            picItemInfo.url = pic.Src;
                            picItemInfo.height = pic.High;
                            picItemInfo.width = pic.Width;
                            picViewerItems.add(picItemInfo);
                        }
                    }
                    // The row receives this activity and its index i; onActivityResult later
                    // routes a request code equal to i back to this row.
                    picItems[i].setData(this, i, demoPicUrl);
                    picListLayout.addView(picItems[i]);
                }
            }else{
                picListLayout.setVisibility(View.GONE);
            }
            // 重建额外信息
            int inforNum = 0;
            if(model.OtherInfo != null && model.OtherInfo.size() > 0){
                inforNum = model.OtherInfo.size();
            }
            if(inforNum > 0){
                inforItems = new ViewChoiceInforItem[inforNum];
                for(int i=0;i<inforNum;i++){
                    inforItems[i] = new ViewChoiceInforItem(getApplicationContext());
                    inforItems[i].setData(model.OtherInfo.get(i));
                    inforListLayout.addView(inforItems[i]);
                }
            }else{
                inforListLayout.setVisibility(View.GONE);
            }
        }else {
            // Without a model there is nothing to show, so the activity finishes.
            exitApp();
        }
    }

    @Override
    public void showDemoPic(String url) {
        showPicViewer(url);
    }

    // 登录校验通过后跳转到截图筛选页面
    @Override
    public void pickPic(final int requestCode) {
        // The filter screen opens only after the login check succeeds; fail and cancel do nothing.
        // The caller's requestCode is passed through, so the result returns to the matching row in
        // onActivityResult.
        LoginChecker loginChecker = new LoginChecker(this);
        loginChecker.check(new LoginChecker.LoginCallback() {
            @Override
            public void onSuccess() {
                ActivityUtils.startActivityForResult(ChoicePicActivity.this, PicTaskFilterActivity.class, requestCode, null);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void showPicViewer(String url){
        int clickedPic = 0;
        // Falls back to the first picture when no demo URL matches, for example when the URL is
        // empty.
        for(int i=0;i<picViewerItems.size();i++){
            if(picViewerItems.get(i).url.equals(url)){
                clickedPic = i;
                break;
            }
        }

        // The viewer is built on first use with the shared list, which does not change after
        // loadData; later calls only jump to the clicked index.
        if(picViewer == null){
            picViewer = new PicViewer(ChoicePicActivity.this, picViewerItems, clickedPic, AppConfig.screenWidth, AppConfig.screenHeight);
        }else{
            picViewer.showAt(clickedPic);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择截图后返回
        if(picItems != null && requestCode < picItems.length) {
            picItems[requestCode].handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open picture viewer takes the back press first; only if it does not handle it does
        // the activity try to close.
        if(picViewer != null && picViewer.handleBack()){
            return;
        }
        onBackClick();
    }

    @Override
    public void onBackClick() {
        // 提交中不允许返回
        if(!submitting){
            // A back press outside a submission closes the screen with RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            exitApp();
        }
    }
}
