/*
 * Manages one CustomDialog for an Activity. create builds it for a type code and callback; the set
 * methods then fill views found by id, and show displays it while the activity is alive. The show
 * presets combine setters for recurring messages. A preset must be used with a type whose layout
 * has the ids it touches: single-button presets use dialog_btn, two-button presets use
 * dialog_btn_left and dialog_btn_right. Setters do nothing until create has run.
 */
package com.dorsalio.app.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.three.R;

import lib.common.core.util.DensityUtils;

public class DialogHelper {

    private Activity activity;
    /**
     * Null until create; each setter checks it and silently does nothing while null.
     */
    private CustomDialog dialog;

    public DialogHelper(Activity context) {
        activity = context;
    }

    public void setTitleHtml(String title) {
        if (dialog != null) {
            TextView textView = dialog.findViewById(R.id.dialog_title);
            // Markup in the title is rendered; an empty or null title hides the title view
            // instead.
            if (!TextUtils.isEmpty(title)) {
                textView.setText(Html.fromHtml(title));
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleGravity(int gravity) {
        if (dialog != null) {
            TextView txtTitle = dialog.findViewById(R.id.dialog_title);
            txtTitle.setGravity(gravity);
        }
    }

    public void show() {
        // Showing a dialog for a finishing activity fails, so that case is skipped; a
        // BadTokenException from a gone window is logged and the dialog stays hidden.
        if (dialog != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public void showDownloadFailed() {
        setTitle("任务下载失败");
        setContentText("请检查您的网络，如网络没有问题，请通过“在线客服”反馈该问题！");
        setButtonText("好的");
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
        // Not cancelable and not closed by outside touches, so it stays until the button callback
        // acts.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 检测到模拟器
     */
    public void showSimulatorWarning() {
        setTitleRes(R.string.dialog_title_warm);
        setContentTextRes(R.string.dialog_content_is_simulator);
        setButtonText("确定");
        setContentGravity(Gravity.CENTER);
    }

    /**
     * 退出确认
     */
    public void showExitConfirm(String content) {
        // The message goes in the title, and the empty content hides both the body and the spacer;
        // left is exit, right is cancel in red.
        setTitle(content);
        setContentText("");
        setLeftButtonTextRes(R.string.dialog_btn_exit);
        setRightButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
        setRightButtonTextRes(R.string.dialog_btn_cancel);
    }

    /**
     * 相册截图提示
     */
    public void showGarreryScreenshot() {
        setTitleRes(R.string.dialog_title_garreryscreenshot);
        setContentTextRes(R.string.dialog_content_garreryscreenshot);
        setContentGravity(Gravity.LEFT);
        setButtonTextRes(R.string.dialog_btn_ok_i_know);
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 任务放弃提醒
     */
    public void showGiveUp(boolean isDownloading) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // isDownloading only chooses which title resource is shown; buttons are the same either
        // way.
        if (isDownloading) {
            setTitleRes(R.string.dialog_content_giveup_taskpro);
        } else {
            setTitleRes(R.string.dialog_content_giveup_tasknotpro);
        }
        setTitleGravity(Gravity.CENTER_HORIZONTAL);
        setContentText("");
        setLeftButtonTextRes(R.string.dialog_btn_giveup);
        setRightButtonTextRes(R.string.dialog_btn_continuefinish);
        setRightButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 放弃任务确认
     *
     * @param isInstalled 是否安装任务
     */
    public void showDiscard(boolean isInstalled, boolean isUpdate) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // isInstalled picks the warning text, and isUpdate changes only the left button label.
        if (isInstalled) {
            setTitle("该任务已安装，放弃后将无法再次参与，请勿随意放弃！");
        } else {
            setTitle("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！");
        }
        setTitleGravity(Gravity.CENTER_HORIZONTAL);
        setContentText("");
        if (isUpdate) {
            setLeftButtonText("放弃并暂停下载");
        } else {
            setLeftButtonText("放弃");
        }
        setRightButtonText("继续任务");
        setRightButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 截图目录找不到提醒
     */
    public void showScreenshotNoDir() {
        setTitleRes(R.string.dialog_title_screenshot);
        setContentTextRes(R.string.dialog_content_not_find_dir);
        setButtonTextRes(R.string.dialog_btn_i_know);
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 拒绝图片显示
     */
    public void showRefusePic(String msg) {
        setTitleRes(R.string.dialog_title_refusepic_tip);
        setContentHtml(msg);
        setButtonTextRes(R.string.dialog_btn_i_know);
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 拒绝图片显示Sd卡
     */
    public void showRefusePicSd(String msg) {
        setTitleRes(R.string.dialog_title_refusepic_sd_tip);
        setContentHtml(msg);
        setButtonTextRes(R.string.dialog_btn_i_know);
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 任务完成提示
     */
    public void showFinishTask(String content, String time, String rmb, String msg) {
        setCancelable(false);
        // dialog_rmb is required in this layout; dialog_score is checked for null, and a null or
        // empty msg leaves it as laid out.
        if (dialog != null) {
            TextView txtTitle = dialog.findViewById(R.id.dialog_title);
            txtTitle.setTextColor(activity.getResources().getColor(R.color.red));
            TextView txtViewRmb = dialog.findViewById(R.id.dialog_rmb);
            txtViewRmb.setText(rmb);
            TextView score = dialog.findViewById(R.id.dialog_score);
            if (score != null && !TextUtils.isEmpty(msg)) {
                score.setText(Html.fromHtml(msg));
            }
        }
        // The finish_task resource takes content as its first format argument and time as its
        // second; the result is rendered as markup.
        setContentHtml(String.format(activity.getResources().getString(R.string.finish_task), content, time));
    }

    /**
     * 网络连接超时
     */
    public void showNetTimeout() {
        // No title is set, so whatever the timeout layout holds stays.
        setContentTextRes(R.string.dialog_content_nettimeout);
        setButtonTextRes(R.string.dialog_btn_clickrefresh);
        setContentGravity(Gravity.CENTER_HORIZONTAL);
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 升级失败提醒
     */
    public void showUpdateFail() {
        setTitleRes(R.string.dialog_title_update_fail);
        setContentTextRes(R.string.dialog_content_update_fail);
        setButtonTextRes(R.string.dialog_btn_ok);
        setButtonTextColor(activity.getResources().getColor(R.color.red_f44336));
    }

    /**
     * 隐藏dialog
     */
    public void dismiss() {
        if (dialog != null) {
            // cancel also dismisses, and additionally notifies any cancel listener on the dialog.
            dialog.cancel();
        }
    }

    public boolean isCheckedState() {
        // Only type 8 dialogs have the checkbox, so this reflects user input only there; it reads
        // the dialog directly and needs create first.
        return dialog.isChecked();
    }

    /**
     * 创建dialog
     */
    public void create(int type, DialogCallback callback) {
        dialog = new CustomDialog(activity, R.style.dialogStyle, type, callback);
        // Outside touches never close the dialog unless setCanceledOnTouchOutside(true) is called
        // later.
        dialog.setCanceledOnTouchOutside(false);
        // Width is 72% of the screen, truncated: a 1080 px wide screen gives 777 px (777.6 rounded
        // down).
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.72F);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = width;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * dialog是否显示
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 按钮背景颜色
     */
    public void setButtonBackground(int color) {
        // A color of 0 is ignored, so passing 0 means leave the background unchanged rather than
        // transparent.
        if (dialog != null && color != 0) {
            TextView btnOk = dialog.findViewById(R.id.dialog_btn);
            btnOk.setBackgroundColor(color);
        }
    }

    /**
     * 提示按钮文字
     */
    public void setButtonTextRes(int resTextId) {
        if (dialog != null) {
            TextView btnOk = dialog.findViewById(R.id.dialog_btn);
            btnOk.setText(resTextId);
        }
    }

    public void setButtonText(String text) {
        if (dialog != null) {
            TextView btnOk = dialog.findViewById(R.id.dialog_btn);
            btnOk.setText(text);
        }
    }

    /**
     * 按钮字体颜色
     */
    public void setButtonTextColor(int color) {
        if (dialog != null) {
            TextView btnOk = dialog.findViewById(R.id.dialog_btn);
            btnOk.setTextColor(color);
        }
    }

    /**
     * 是否可以Canceled
     */
    public void setCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    /**
     * 触摸外边是否销毁dialog
     */
    public void setCanceledOnTouchOutside(boolean flag) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(flag);
        }
    }

    /**
     * 内容提示
     */
    public void setContentTextRes(int resTextId) {
        if (dialog != null) {
            TextView textView = dialog.findViewById(R.id.dialog_content);
            textView.setText(resTextId);
        }
    }

    public void setContentText(String text) {
        if (dialog != null) {
            TextView textView = dialog.findViewById(R.id.dialog_content);
            if (!TextUtils.isEmpty(text)) {
                // Non-empty text first gets a height cap and scrolling, so long messages stay
                // inside the dialog.
                enableScrolling();
                TextView titleText =dialog.findViewById(R.id.dialog_title);
                if (titleText!=null){
                    // The spacer is hidden only when a title is visible; with the title gone, the
                    // spacer stays to keep space above the body.
                    if (titleText.getVisibility()!=View.GONE){
                        View space=dialog.findViewById(R.id.dialog_space);
                        if (space!=null){
                            space.setVisibility(View.GONE);
                        }
                    }
                }
                textView.setText(text);
            } else {
                // Empty text hides both the spacer and the content view, and nothing here makes
                // them visible again.
                View space=dialog.findViewById(R.id.dialog_space);
                if (space!=null){
                    space.setVisibility(View.GONE);
                }
                textView.setVisibility(View.GONE);
            }
        }
    }

    public void setContentHtml(String text) {
        if (dialog != null) {
            TextView textView = dialog.findViewById(R.id.dialog_content);
            if (!TextUtils.isEmpty(text)) {
                // Same rules as setContentText, but the text is parsed as markup before display.
                enableScrolling();
                textView.setText(Html.fromHtml(text));
                TextView titleText =dialog.findViewById(R.id.dialog_title);
                if (titleText!=null){
                    if (titleText.getVisibility()!=View.GONE){
                        View space=dialog.findViewById(R.id.dialog_space);
                        if (space!=null){
                            space.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                View space=dialog.findViewById(R.id.dialog_space);
                if (space!=null){
                    space.setVisibility(View.GONE);
                }
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 内容正文排序方式
     *
     * @param gravity Gravity.LEFT
     */
    public void setContentGravity(int gravity) {
        if (dialog != null) {
            TextView txtContent = dialog.findViewById(R.id.dialog_content);
            txtContent.setGravity(gravity);
        }
    }

    /**
     * 左边按钮背景颜色
     */
    public void setLeftButtonBackground(int color) {
        if (dialog != null && color != 0) {
            TextView btnLeft = dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setBackgroundColor(color);
        }
    }

    /**
     * 左边按钮文字
     */
    public void setLeftButtonTextRes(int resTextId) {
        if (dialog != null) {
            TextView btnLeft = dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setText(resTextId);
        }
    }

    public void setLeftButtonText(String text) {
        if (dialog != null) {
            TextView btnLeft = dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setText(text);
        }
    }

    /**
     * 左边按钮文字颜色
     */
    public void setLeftButtonTextColor(int color) {
        if (dialog != null) {
            TextView btnLeft = dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setTextColor(color);
        }
    }


    /**
     * 开启滚动
     */
    public void enableScrolling() {
        if (dialog != null) {
            TextView textView = dialog.findViewById(R.id.dialog_content);
            int sh = AppConfig.screenHeight;
            // A screen height of 0 or less means it is unknown, so no cap is applied. On a 1920 px
            // screen at density 3, 200 dp is 600 px, so the cap is 1320 px.
            if (sh > 0) {
                textView.setMaxHeight(sh - DensityUtils.dp2px(200.0F));
            }
            // The scrolling movement method lets the capped TextView scroll its own text without a
            // ScrollView.
            textView.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * 加入图片
     */
    public void setPicture(Bitmap bitmap) {
        if (dialog != null) {
            ImageView imageView = dialog.findViewById(R.id.dialog_pic);
            // Needs a layout with dialog_pic.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 右边按钮背景颜色
     */
    public void setRightButtonBackground(int color) {
        // As with the other background setters, 0 leaves the background unchanged.
        if (dialog != null && color != 0) {
            TextView btnRight = dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setBackgroundColor(color);
        }
    }

    /**
     * 右边提示文本
     */
    public void setRightButtonTextRes(int resTextId) {
        if (dialog != null) {
            TextView btnRight = dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setText(resTextId);
        }
    }

    public void setRightButtonText(String text) {
        if (dialog != null) {
            TextView btnRight = dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setText(text);
        }
    }

    /**
     * 右边按钮提示文本颜色
     */
    public void setRightButtonTextColor(int color) {
        if (dialog != null) {
            TextView btnRight = dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setTextColor(color);
        }
    }

    /**
     * 添加提示标题
     */
    public void setTitleRes(int resTextId) {
        if (dialog != null) {
            TextView txtTitle = dialog.findViewById(R.id.dialog_title);
            // Resource titles are always drawn fake-bold and never hidden, unlike setTitle with an
            // empty string.
            txtTitle.getPaint().setFakeBoldText(true);
            txtTitle.setText(resTextId);
        }
    }

    public void setTitle(String title) {
        if (dialog != null) {
            TextView txtTitle = dialog.findViewById(R.id.dialog_title);
            if (!TextUtils.isEmpty(title)) {
                txtTitle.getPaint().setFakeBoldText(true);
                txtTitle.setText(title);
            } else {
                // Once hidden, a later non-empty setTitle sets the text but does not make the view
                // visible again.
                txtTitle.setVisibility(View.GONE);
            }

        }
    }

}
