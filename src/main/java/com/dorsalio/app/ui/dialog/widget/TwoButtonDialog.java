/*
 * Message dialog whose title, message, button texts, colors and buttonMode are stored by setters
 * and applied to the data-bound layout in setupViews, which BaseDialog calls when the window
 * attaches, so setters belong before show. buttonMode 1 shows only the single button, which
 * reports onPrimaryClick. Mode 2 shows left and right buttons, reporting onSecondaryClick and
 * onTertiaryClick, and mode 0 hides the button row. The click handlers only notify the listener
 * and do not close the dialog themselves.
 */
package com.dorsalio.app.ui.dialog.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.databinding.DataBindingUtil;

import lib.common.core.util.DensityUtils;

import com.dorsalio.app.databinding.DialogBtnTwoNewBinding;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.base.BaseDialog;
import com.dorsalio.app.ui.dialog.base.DialogListener;

/**
 * 根据按钮的个数，可以形成：
 * 0个按钮，1个按钮，2个按钮的对话框，分别使用模式：0、1、2
 */

public class TwoButtonDialog extends BaseDialog<TwoButtonDialog> {
    /**
     * Optional; every callback is skipped when it is null.
     */
    private DialogListener listener;
    private TextGravity titleGravity = TextGravity.Center;
    /**
     * Starts as Center, copied from titleGravity at construction.
     */
    private TextGravity messageGravity = titleGravity;

    /**
     * Color and drawable fields use 0 as unset, which leaves the layout's own value; a color of
     * exactly 0 therefore cannot be applied.
     */
    @ColorInt
    private int leftTextColor;
    @ColorInt
    private int rightTextColor;
    @ColorInt
    private int singleTextColor;
    @DrawableRes
    private int leftButtonBackground;
    @DrawableRes
    private int rightButtonBackground;
    @DrawableRes
    private int singleButtonBackground;
    @ColorInt
    private int leftButtonColor;
    @ColorInt
    private int rightButtonColor;
    @ColorInt
    private int singleButtonColor;

    private DialogBtnTwoNewBinding binding;

    private String leftButtonText;
    private String rightButtonText;
    private String singleButtonText;

    /**
     * Plain title and message win over their HTML forms when both are set.
     */
    private CharSequence title;
    private String titleHtml;
    private CharSequence message;
    private String messageHtml;
    // 0 无按钮，1 单按钮，2 左右双按钮
    private int buttonMode;
    /**
     * Mirrors setCancelable so onBackPressed can decide.
     */
    private boolean cancelable;
    private boolean linkEnabled;

    public TwoButtonDialog(Context context) {
        super(context);
    }
    private int screenWidthDp() {
        return DensityUtils.px2dp(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Click handlers map single to primary, left to secondary and right to tertiary; each does
     * nothing without a listener.
     */
    private void onSingleButtonClick(View view) {
        if (listener != null) {
            listener.onPrimaryClick();
        }
    }

    private void onLeftButtonClick(View view) {
        if (listener != null) {
            listener.onSecondaryClick();
        }
    }

    private void onRightButtonClick(View view) {
        if (listener != null) {
            listener.onTertiaryClick();
        }
    }

    @Override
    public View createContentView() {
        // Landscape caps the width at 270 dp, so an 800 dp wide screen gives ratio 0.3375; at 270
        // dp or narrower the ratio keeps its current value, full width by default. Portrait uses
        // 0.72 of the width.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = screenWidthDp();
            if (width > 270) {
                setWidthRatio(270f / width);
            }
        } else {
            setWidthRatio(0.72f);
        }

        View view = View.inflate(context, R.layout.dialog_btn_two_new, null);
        // DataBindingUtil.bind picks the generated binding class from this root tag.
        view.setTag("layout/dialog_btn_two_new_0");

        binding = DataBindingUtil.bind(view);

        return view;
    }

    @Override
    public void setupViews() {
        binding.titleView.getPaint().setFakeBoldText(true);
        binding.titleView.setGravity(titleGravity.getGravity());
        if (!TextUtils.isEmpty(title)) {
            binding.titleView.setText(title);
        } else if (!TextUtils.isEmpty(titleHtml)) {
            binding.messageView.setText(Html.fromHtml(titleHtml));
        } else {
            binding.titleView.setVisibility(View.GONE);
        }

        binding.messageView.setGravity(messageGravity.getGravity());
        // With no message in either form, both the text and its spacer are hidden; otherwise the
        // spacer stays only while the title is hidden.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(messageHtml)) {
            binding.messageSpace.setVisibility(View.GONE);
            binding.messageView.setVisibility(View.GONE);
        } else {

            if (!TextUtils.isEmpty(message)) {
                binding.messageView.setText(message);
            } else if (!TextUtils.isEmpty(messageHtml)) {
                binding.messageView.setText(Html.fromHtml(messageHtml));
            }
            if (binding.titleView.getVisibility() != View.GONE) {
                binding.messageSpace.setVisibility(View.GONE);
            }
        }

        if (linkEnabled) {
            binding.messageView.setMovementMethod(LinkMovementMethod.getInstance());   //聚焦，让超连接有效
            binding.messageView.setHighlightColor(Color.TRANSPARENT);//取消文本选中时的背景色
        }

        // 按钮
        if (buttonMode == 0) {
            binding.buttonLayout.setVisibility(View.GONE);
        } else if (buttonMode == 1) {
            // Single mode hides both side buttons but keeps the button row visible.
            binding.leftButton.setVisibility(View.GONE);
            binding.rightButton.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(singleButtonText)) {
                binding.singleButton.setText(singleButtonText);
            }
            // A drawable background takes precedence over a solid color.
            if (singleButtonBackground != 0) {
                binding.singleButton.setBackgroundResource(singleButtonBackground);
            } else if (singleButtonColor != 0) {
                binding.singleButton.setBackgroundColor(singleButtonColor);
            }
            if (singleTextColor != 0) {
                binding.singleButton.setTextColor(singleTextColor);
            }
            binding.singleButton.setOnClickListener(view -> onSingleButtonClick(view));
        } else if (buttonMode == 2) {
            binding.singleButton.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(leftButtonText)) {
                binding.leftButton.setText(leftButtonText);
            }
            if (leftButtonBackground != 0) {
                binding.leftButton.setBackgroundResource(leftButtonBackground);
            } else if (leftButtonColor != 0) {
                binding.leftButton.setBackgroundColor(leftButtonColor);
            }
            if (leftTextColor != 0) {
                binding.leftButton.setTextColor(leftTextColor);
            }
            binding.leftButton.setOnClickListener(view -> onLeftButtonClick(view));

            if (!TextUtils.isEmpty(rightButtonText)) {
                binding.rightButton.setText(rightButtonText);
            }
            if (rightButtonBackground != 0) {
                binding.rightButton.setBackgroundResource(rightButtonBackground);
            } else if (rightButtonColor != 0) {
                binding.rightButton.setBackgroundColor(rightButtonColor);
            }
            if (rightTextColor != 0) {
                binding.rightButton.setTextColor(rightTextColor);
            }
            binding.rightButton.setOnClickListener(view -> onRightButtonClick(view));
        }
    }

    /**
     * Setters only store values and views change in setupViews, so values set after the window
     * attaches show only on a later attach.
     */
    public void setSingleButtonText(String singleButtonText) {
        this.singleButtonText = singleButtonText;
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence); the
     * text goes to titleView, not the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Only "left" and "right" change the gravity; any other string, including "center" or null,
     * keeps the current value.
     */
    public void setMessageGravity(String gravity) {
        if ("left".equals(gravity)) {
            this.messageGravity = TextGravity.Left;
        } else if ("right".equals(gravity)) {
            this.messageGravity = TextGravity.Right;
        }
    }


    /**
     * Back closes the dialog only when cancelable, then reports onAction; otherwise the key is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            cancel();
            if (listener != null) {
                listener.onAction();
            }
        }
    }

    /**
     * Lets links in the message respond to taps; it is checked in setupViews.
     */
    public void enableLinks() {
        linkEnabled = true;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setButtonMode(int buttonMode) {
        this.buttonMode = buttonMode;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    public void setLeftTextColor(@ColorInt int leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public void setRightTextColor(@ColorInt int rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    /**
     * Each constant carries the Gravity flag that setupViews passes to the title and message
     * views.
     */
    public enum TextGravity {
        Left("left", Gravity.LEFT),
        Right("right", Gravity.RIGHT),
        Center("center", Gravity.CENTER);
        private String label;
        private int gravity;

        TextGravity(String label, int gravity) {
            this.label = label;
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
