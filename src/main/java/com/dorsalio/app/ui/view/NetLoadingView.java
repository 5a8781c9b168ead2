/*
 * Draws a progress bar image over the activity, either sweeping back and forth without end or
 * sized to a given percentage. Three stacked overlay layers can each swallow touches. show(tag,
 * stage) inflates the layout once and records the request tag and which layer intercepts. It then
 * chains two 3-second linear slides whose end listeners start each other until stopped is set.
 * showWithoutAnim with setProgress gives a bar sized by percentage instead. hide always ends the
 * loop, clears interception and hides the bar; hideForRequest does so only when its tag matches
 * the one from the latest show.
 */
package com.dorsalio.app.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.three.R;

/**
 * 网络请求加载中，在页面上添加一个进度条动画
 */

public class NetLoadingView {

    private BaseActivity activity;

    private boolean viewInited;
    /**
     * Tag from the most recent show; hideForRequest compares against it, so a call with a
     * different tag leaves the bar running.
     */
    private String requestTag;
    /**
     * 0 means no layer consumes touches, 1 to 3 picks the layer that does; any other value makes
     * all three layers pass touches through.
     */
    private int interruptStage;

    private TranslateAnimation forwardAnim;
    private TranslateAnimation backwardAnim;

    private ImageView progressImage;
    private RelativeLayout firstInterruptLayout;
    private RelativeLayout secondInterruptLayout;
    private RelativeLayout thirdInterruptLayout;
    // stopped=true 表示动画结束
    private boolean stopped;


    public NetLoadingView(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run before setProgress or the animations touch progressImage, which is null until the
     * layout is inflated here.
     */
    private void inflateView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_net_loading, null);
        progressImage = view.findViewById(R.id.imgProgress);
        firstInterruptLayout = view.findViewById(R.id.firstInterrupt);
        secondInterruptLayout = view.findViewById(R.id.secondInterrupt);
        thirdInterruptLayout = view.findViewById(R.id.thirdInterrupt);

        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(view, webParams);
        viewInited = true;

        // Each listener reads interruptStage when the event arrives, so only the layer matching
        // the current stage consumes it and a new show or hide changes behaviour without
        // rebinding.
        firstInterruptLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return interruptStage == 1;
            }
        });
        secondInterruptLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return interruptStage == 2;
            }
        });
        thirdInterruptLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return interruptStage == 3;
            }
        });
    }


    public void setProgress(int percentage) {
        // Relies on AppConfig.screenWidth being set elsewhere; if it is 0 every width comes out 0.
        int screenWidth = AppConfig.screenWidth;
        ViewGroup.LayoutParams lp = progressImage.getLayoutParams();
        // Computed in double then truncated: with screenWidth 1080 and percentage 37, 1080 * 37 /
        // 100 = 399.6, giving a width of 399 pixels; 100 gives the full width.
        lp.width = (int) (screenWidth * percentage * 1.0 /100);
        progressImage.setLayoutParams(lp);
    }

    /**
     * 显示加载中的进度条，循环从左到右，从右到左，
     * @param tag 请求唯一标示
     * @param interruptStage 触摸事件拦截标志 0 不拦截，1/2/3 由对应的拦截层拦截
     */
    public void show(String tag, int interruptStage) {
        // Stored before inflating, so the touch listeners created in inflateView already see the
        // new stage.
        this.requestTag = tag;
        this.interruptStage = interruptStage;
        if (!viewInited) {
            inflateView();
        }
        progressImage.setVisibility(View.VISIBLE);

        // The forward slide moves the bar from one screen width left of its place to its place;
        // the backward slide moves it from its place to one width to the right. At 3000 ms each, a
        // full left-to-right-and-back cycle takes 6 seconds.
        forwardAnim = new TranslateAnimation(-AppConfig.screenWidth, 0, 0, 0);
        forwardAnim.setDuration(3000);
        forwardAnim.setInterpolator(new LinearInterpolator());
        progressImage.startAnimation(forwardAnim);

        backwardAnim = new TranslateAnimation(0, AppConfig.screenWidth, 0, 0);
        backwardAnim.setDuration(3000);
        backwardAnim.setInterpolator(new LinearInterpolator());

        // The two end listeners start each other, forming an endless loop; checking stopped is
        // what breaks it after hide or hideForRequest.
        forwardAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!stopped) {
                    progressImage.startAnimation(backwardAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        backwardAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!stopped) {
                    progressImage.startAnimation(forwardAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Cleared at the end of every show, so a bar stopped by an earlier hide loops again.
        stopped = false;
    }

    /**
     * 根据进度条来显示
     */
    public void showWithoutAnim() {
        // Does not touch requestTag, interruptStage or stopped, so interception from an earlier
        // show stays in force here.
        if (!viewInited) {
            inflateView();
        }
        progressImage.setVisibility(View.VISIBLE);
        // The bar starts at zero width; callers grow it with setProgress.
        setProgress(0);
    }

    public void hide() {
        // Interception is cleared even when the layout was never inflated.
        interruptStage = 0;
        if (progressImage != null) {
            stopped = true;
            progressImage.clearAnimation();
            progressImage.setVisibility(View.INVISIBLE);
        }
    }

    public void hideForRequest(String requestTag) {
        // TextUtils.equals counts two nulls as equal, so before any show, or after show with a
        // null tag, hideForRequest(null) hides the bar.
        if (TextUtils.equals(this.requestTag, requestTag)) {
            interruptStage = 0;
            if (progressImage != null) {
                stopped = true;
                progressImage.clearAnimation();
                progressImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
