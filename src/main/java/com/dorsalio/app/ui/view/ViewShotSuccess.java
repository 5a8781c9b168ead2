/*
 * Builds its overlay lazily on the first show, adds it over the activity's content and reuses it
 * on later calls, refreshing only the screenshot and the ids the upload needs. submit guards
 * against double taps with the submitting flag and posts the image with the task ids and a seconds
 * timestamp. On success it hands the server's Content to WebBridge and closes the activity.
 * handleBack, wired to both the back press and the retake button, hides the overlay unless an
 * upload is running.
 */
package com.dorsalio.app.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.model.tagPic;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.upload.UploadCallback;
import com.dorsalio.app.upload.UploadManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lib.common.core.image.ImageLoader;

import org.json.JSONObject;

/**
 * Overlay over a task screen showing the taken screenshot beside the first demo picture. Submit
 * uploads it to /android/appTaskJtUpload; success answers the page and leaves the screen.
 */
public class ViewShotSuccess {
    private final BaseActivity activity;
    private final String submitTip;
    private final tagPic demoPic;
    private View rootView;
    private ImageView shotView;
    private TextView submitView;
    /**
     * True from the tap on submit until a failure; on success it stays set while the activity
     * closes.
     */
    private boolean submitting;
    /**
     * Set by every show and read by submit.
     */
    private String imgPath, idTask, idJt;
    private int bizType;

    public ViewShotSuccess(BaseActivity activity, String submitTip, tagPic demoPic) {
        this.activity = activity;
        this.submitTip = submitTip;
        this.demoPic = demoPic;
    }

    private void initViews() {
        // Inflated with no parent; addContentView below attaches it over the screen.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_shot_success, null);
        shotView = rootView.findViewById(R.id.shotImage);
        TextView tipView = rootView.findViewById(R.id.shotTip);
        if (TextUtils.isEmpty(submitTip)) {
            tipView.setVisibility(View.GONE);
        } else {
            // The tip text is parsed as HTML markup.
            tipView.setText(Html.fromHtml(submitTip));
        }
        if (demoPic != null) {
            ImageLoader.loadImage(demoPic.Src, rootView.findViewById(R.id.shotDemo), null);
        }
        rootView.findViewById(R.id.shotRetake).setOnClickListener(v -> handleBack());
        submitView = rootView.findViewById(R.id.shotSubmit);
        submitView.setOnClickListener(v -> submit());
        // Added once, full size, on top of the activity's existing content.
        activity.addContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * from: 5 gallery pick, 6 web shot; bizType is handed to the upload.
     */
    public void show(int from, Bitmap shot, String imgPath, String IDTask, String IDJT, int bizType) {
        // Only the first call builds the views; later calls reuse them.
        if (rootView == null) {
            initViews();
        }
        this.imgPath = imgPath;
        this.idTask = IDTask;
        this.idJt = IDJT;
        this.bizType = bizType;
        shotView.setImageBitmap(shot);
        rootView.setVisibility(View.VISIBLE);
    }

    private void submit() {
        // A second tap while an upload runs is ignored.
        if (submitting) {
            return;
        }
        submitting = true;
        submitView.setBackgroundResource(R.drawable.bg_shape_clickunable_gray);
        submitView.setText("提交截图中，请稍后");
        Map<String, Object> params = new HashMap<>();
        params.put("IDTask", idTask);
        // Whole seconds as a string, so 12345678 ms gives "12345".
        params.put("tokenTime", "" + System.currentTimeMillis() / 1000);
        params.put("IDJT", idJt);
        final String api = ApiConfig.baseUrl + "/android/appTaskJtUpload";
        UploadManager.getInstance().upload(params, Collections.singletonList(imgPath), api, bizType, 2, new UploadCallback() {
            @Override
            public void onFailure(int bizType, int status, int errorCode, String message) {
                // Clearing the flag and restoring the red button lets the user submit again.
                submitting = false;
                submitView.setBackgroundResource(R.drawable.selector_shape_red);
                submitView.setText("提交失败，重新提交");
                activity.logHttpError(api, message, errorCode);
            }

            @Override
            public void onSuccess(int bizType, int status, Object resultData) {
                // The result is cast to JSONObject; the page's callback gets result 1 with Content
                // as data, or an empty string when Content is missing.
                WebBridge.getInstance().sendResult(1, ((JSONObject) resultData).optString("Content", ""));
                activity.setResult(Activity.RESULT_OK);
                activity.exitApp();
            }

            @Override
            public void onProgress(int bizType, int status, int progress) {
            }
        });
    }

    /**
     * True when the overlay took the back press: it closes, or stays while submitting.
     */
    public boolean handleBack() {
        // When nothing is shown yet, or the overlay is already hidden, the press belongs to the
        // activity.
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            return false;
        }
        // While submitting, the overlay stays but the press is still consumed, so the screen is
        // not left in the middle of an upload.
        if (!submitting) {
            rootView.setVisibility(View.GONE);
        }
        return true;
    }
}
