/*
 * Lets a web page pick one image or video for a file input. chooseFile stores the page's callbacks
 * and accept type, then launches a system picker under request code 10000; the host activity must
 * forward its results to onActivityResult. For accept types containing "avatar", the picked image
 * first goes through the crop screen under request code 10001, and the saved bitmap's file URI is
 * delivered instead. Launch and cancel timestamps are shared with the short-cancel check that may
 * show a notice dialog.
 */
package com.dorsalio.app.ui.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.ui.crop.BitmapUtils;
import com.dorsalio.app.ui.crop.ImgCutActivity;
import com.dorsalio.app.ui.dialog.base.DialogListener;
import com.dorsalio.app.ui.dialog.widget.TwoButtonDialog;
import com.dorsalio.app.utils.TaskUtils;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.Locale;

import app.util.LogUtil;
import lib.common.core.util.StorageUtils;
import lib.common.core.toast.ToastManager;

public class WebViewFileChooser {

    /**
     * Launches the pickers and the crop screen and owns the notice dialog, so its own
     * onActivityResult must call back into this object.
     */
    private BaseActivity activity;

    /**
     * The page may supply either callback or both; each is answered at most once and then set to
     * null, so a later result cannot answer it again.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    private String acceptType;
    /**
     * Output file of the crop screen, removed once the crop result has been processed.
     */
    private String tempPath;

    /**
     * Set only after a picker launch succeeds, and read and reset by consumePendingPick.
     */
    private boolean pendingPick;
    /**
     * Both times are in milliseconds; pickStartTime is reset to 0 after a successful pick, which
     * keeps the short-cancel check from firing.
     */
    private long pickStartTime;
    private long pickCancelTime;

    public WebViewFileChooser(BaseActivity activity) {
        this.activity = activity;
    }

    // A cancel arriving almost immediately after launching the picker means the system blocked it
    private void showSystemLimitDialog() {
        // Both times must be set; for example, start 1000 and cancel 1150 gives 150 ms and shows
        // the dialog, while a cancel at 1250 gives 250 ms and does not.
        if (pickStartTime > 0 && pickCancelTime > 0 && pickCancelTime - pickStartTime < 200) {
            LogUtil.log("tag", "chooseFile caneled:" + (pickCancelTime - pickStartTime) + " ms");
            TwoButtonDialog dialog = new TwoButtonDialog(activity);
            dialog.setButtonMode(1);
            dialog.setTitle("\u6e29\u99a8\u63d0\u793a");
            dialog.setMessage("\u56e0\u624b\u673a\u7cfb\u7edf\u9650\u5236\uff0c\u65e0\u6cd5\u9009\u62e9\u56fe\u7247\u548c\u89c6\u9891\u3002\u8bf7\u5c1d\u8bd5\u66f4\u65b0\u624b\u673a\u7cfb\u7edf\u6216\u4f7f\u7528QQ\u5fae\u4fe1\u7b49\u65b9\u5f0f\u53d1\u9001\u56fe\u7247\u548c\u89c6\u9891");
            dialog.setSingleButtonText("\u597d\u7684");
            dialog.setListener(new DialogListener() {
                @Override
                public void onPrimaryClick() {
                    dialog.cancel();
                }
            });
            // The dialog can then only be closed through its single button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Answers each pending callback with null so the page's file request ends rather than staying
     * open.
     */
    private void clearCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(null);
            uploadCallbackArray = null;
        }
    }

    private void openImagePicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 10000 routes the result to the first branch of onActivityResult.
            activity.startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"), 10000);
            // Placed after the launch so that a thrown ActivityNotFoundException leaves the flag
            // and start time untouched.
            pendingPick = true;
            pickStartTime = System.currentTimeMillis();
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance().show("\u5f88\u62b1\u6b49\uff0c\u65e0\u6cd5\u6253\u5f00\u76f8\u518c", Toast.LENGTH_SHORT);
            // With no app to handle the pick, the page gets null at once.
            clearCallbacks();
        }
    }

    private void openVideoPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            // Same request code as the image picker, so both media types share one result branch.
            activity.startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u89c6\u9891"), 10000);
            pendingPick = true;
            pickStartTime = System.currentTimeMillis();
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance().show("\u5f88\u62b1\u6b49\uff0c\u65e0\u6cd5\u9009\u62e9\u89c6\u9891", Toast.LENGTH_SHORT);
            clearCallbacks();
        }
    }

    /**
     * Asks the crop screen for a 120x120 result written to outputPath. The result comes back under
     * request code 10001.
     */
    private void startCrop(Uri sourceUri, String outputPath) {
        Uri outputUri = Uri.fromFile(new File(outputPath));
        Intent intent = new Intent();
        intent.setClass(activity, ImgCutActivity.class);
        //输出宽、高
        int outputW = 120;
        int outputH = 120;
        intent.putExtra("outputX", outputW);
        intent.putExtra("outputY", outputH);
        // The crop screen reads the source image from the "resdata" extra.
        intent.putExtra("resdata", sourceUri);
        //生成文件的地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, 10001);
    }

    public void chooseFile(ValueCallback<Uri[]> uploadCallbackArray, ValueCallback<Uri> uploadCallback, String acceptType) {
        this.uploadCallbackArray = uploadCallbackArray;
        this.uploadCallback = uploadCallback;
        this.acceptType = acceptType;
        if (acceptType.toLowerCase(Locale.getDefault()).contains("video")) {
            openVideoPicker();
        } else {
            openImagePicker();
        }
    }

    /**
     * Returns true once per successful picker launch, then false until the next launch.
     */
    public boolean consumePendingPick() {
        if (pendingPick) {
            pendingPick = false;
            return true;
        }
        return false;
    }

    /**
     * Results with any other request code are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                //重置开始时间
                pickStartTime = 0;
                //头像使用自定义裁剪页面
                if (data != null) {
                    // Unlike the video test, this check is case-sensitive. On this path the
                    // callbacks stay set until the crop result arrives.
                    if (!TextUtils.isEmpty(acceptType) && acceptType.contains("avatar")) {
                        tempPath = StorageUtils.getCacheDir() + "/" + "temp_" + BitmapUtils.createTempFileName();
                        startCrop(data.getData(), tempPath);
                    } else {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(data.getData());
                            uploadCallback = null;
                        }
                        if (uploadCallbackArray != null) {
                            uploadCallbackArray.onReceiveValue(new Uri[]{data.getData()});
                            uploadCallbackArray = null;
                        }
                    }
                } else {
                    // A successful result without an intent gives the page null.
                    clearCallbacks();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Records the cancel time before the short-cancel check compares it with the
                // launch time.
                pickCancelTime = System.currentTimeMillis();
                clearCallbacks();
                showSystemLimitDialog();
            }
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                int outputQuality = 100;
                // The cropped result is read back through the URI in the returned intent.
                Bitmap bitmap = TaskUtils.loadBitmap(data.getData(), 300);
                if (bitmap != null) {
                    // For example, a 640-pixel-wide bitmap is passed to scaleBitmap with 300,
                    // while a 320-pixel-wide one is kept as loaded.
                    if (bitmap.getWidth() > 320) {
                        bitmap = TaskUtils.scaleBitmap(bitmap, 300L);
                    }
                    // Saved at quality 100, and the returned path is delivered to the page as a
                    // file URI.
                    String path = BitmapUtils.saveBitmap(BitmapUtils.createTempFileName(), bitmap, outputQuality);
                    Uri fileUri = Uri.fromFile(new File(path));
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(fileUri);
                        uploadCallback = null;
                    }
                    if (uploadCallbackArray != null) {
                        uploadCallbackArray.onReceiveValue(new Uri[]{fileUri});
                        uploadCallbackArray = null;
                    }
                } else {
                    ToastManager.getInstance().show("\u9009\u62e9\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT);
                    clearCallbacks();
                }

                // Deletes the crop output whether or not the bitmap could be loaded.
                File file = new File(tempPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            } else {
                // A cancelled or failed crop answers the page with null.
                clearCallbacks();
            }
        }
    }
}
