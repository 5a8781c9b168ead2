/*
 * Builds every dialog in the same order: onCreate asks the subclass for its view through
 * createContentView, wraps it in a vertical contentLayout inside a centered rootLayout that spans
 * the screen width, and runs the onContentViewReady hook. onAttachedToWindow then calls setupViews
 * and sizes contentLayout from widthRatio and heightRatio against the screen metrics that onCreate
 * stored. Taps that land on rootLayout outside the content dismiss the dialog when cancelOnOutside
 * is set. Subclasses pass their own type as T so setters can chain.
 */
package com.dorsalio.app.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lib.common.core.util.DensityUtils;

import com.dorsalio.app.three.R;

/**
 * 对话框的基类。
 * 通过模板方法，制定了对话框的绘制和初始化流程。
 * createContentView()、setupViews() 是抽象方法，需要在子类实现。
 * 也有可选的回调函数：onContentViewReady()。
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    /**
     * Fractions of the screen width and of availableHeight, where 0 means wrap content; by default
     * the content is as wide as the screen and as tall as it needs.
     */
    protected float widthRatio = 1f;
    protected float heightRatio;
    protected Context context;
    protected float availableHeight;
    protected LinearLayout rootLayout;
    protected LinearLayout contentLayout;
    protected View contentView;
    protected DisplayMetrics metrics;
    /**
     * Mirrors the value given to setCanceledOnTouchOutside, because the root layout's click
     * listener decides dismissal itself.
     */
    protected boolean cancelOnOutside;

    protected String tag;
    private Handler handler = new Handler(Looper.getMainLooper());
    private long delayMillis = 1500;

    public BaseDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        tag = this.getClass().getSimpleName();
        setCanceledOnTouchOutside(true);
        Log.d(tag, "constructor");
    }

    /**
     * Calls Dialog.dismiss directly, so it skips the logging done in dismiss.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        Log.d(tag, "dismiss");
        this.dismissDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置相对于屏幕的宽度比例，0为不约束。
     */
    public T setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        // The unchecked cast holds as long as each subclass declares itself as T.
        return (T) this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(tag, "onAttachedToWindow");
        // setupViews runs before sizing and again on every attach, and sizing needs metrics and
        // availableHeight already set by onCreate. Example: widthPixels 1080 and widthRatio 0.72
        // give a width of 777.
        this.setupViews();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (widthRatio != 0) {
            Log.e("tag", "screen w:" + metrics.widthPixels + ",dialog width:" + metrics.widthPixels * widthRatio);
            width = (int) (metrics.widthPixels * widthRatio);
        }
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (heightRatio == 1f) {
            height = (int) (availableHeight);
        } else if (heightRatio != 0) {
            height = (int) (availableHeight * heightRatio);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        contentLayout.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");
        metrics = context.getResources().getDisplayMetrics();
        // Screen height minus the virtual bar height, used as the root's height and as the base
        // for heightRatio.
        availableHeight = metrics.heightPixels - DensityUtils.getVirtualBarHeight(context);

        /**
         * 外部点击事件区域：rootLayout
         */
        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER);

        /**
         * 内部点击事件区域： contentLayout
         */
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentView = createContentView();
        contentLayout.addView(contentView);
        rootLayout.addView(contentLayout);

        onContentViewReady(contentView);

        this.setContentView(rootLayout, new ViewGroup.LayoutParams(
                metrics.widthPixels, (int) availableHeight));

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelOnOutside) {
                    dismiss();
                }
            }
        });

        // Making the content clickable lets it consume its own taps, so only taps on the
        // surrounding rootLayout reach the outside-dismiss listener.
        contentView.setClickable(true);

    }

    public void onContentViewReady(View contentView) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(tag, "onDetachedFromWindow");
    }

    public abstract View createContentView();

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(tag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop");
    }

    public abstract void setupViews();

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        Log.d(tag, "show");
        super.show();
    }


}
