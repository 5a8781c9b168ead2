/*
 * Shows a full-screen overlay with a rotating image on top of an activity's content. The overlay
 * is built on the first show and afterwards only switched between visible and invisible. show()
 * attaches the overlay once and records whether touches are swallowed. It also records a blocking
 * flag that callers read back through isBlocking(), and starts the rotation unless it is already
 * running. hide() resets both flags, stops the rotation and makes the overlay invisible, but
 * leaves it attached to the activity, so the next show only makes it visible again.
 */
package com.dorsalio.app.ui.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.three.R;

/**
 * 圆形旋转的loading页面
 */

public class CircleLoadingView {

    private BaseActivity activity;

    /**
     * Guards initViews so the layout is added to the activity's content only once, however often
     * show is called.
     */
    private boolean viewInited;
    // 判断是否点击屏幕时拦截事件
    private boolean touchIntercepted;
    /**
     * Tracks whether the rotation is running, so repeated show calls do not restart it and hide
     * only clears an animation that was started.
     */
    private boolean animating;
    private boolean blocking;

    private RotateAnimation rotateAnim;
    private ImageView animImage;
    private RelativeLayout rootLayout;

    public CircleLoadingView(BaseActivity act) {
        this.activity = act;
    }

    private void initViews() {
        // Inflated without a parent; addContentView below supplies MATCH_PARENT params so the
        // overlay covers the whole content area.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_circle_loading, null);
        animImage = view.findViewById(R.id.webAnim);
        rootLayout = view.findViewById(R.id.webCallRL);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag is read when each event arrives, so a later show() with a different
                // touchIntercepted value takes effect without rebinding the listener. Returning
                // true consumes the touch so views beneath the overlay receive nothing; false lets
                // it pass through.
                if (touchIntercepted) {
                    return true;
                }
                return false;
            }
        });
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(view, webParams);
        viewInited = true;

        // The cast needs the animation resource to define a rotate animation, otherwise loading
        // throws ClassCastException.
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.web_refresh_rotate_ani);
    }


    /**
     * 返回show时传入的blocking标志
     */
    public boolean isBlocking() {
        return blocking;
    }

    /**
     * Flags are overwritten on every call, so the latest show decides both interception and the
     * value isBlocking() returns.
     */
    public void show(boolean touchIntercepted, boolean blocking) {
        if (!viewInited) {
            initViews();
        }
        this.touchIntercepted = touchIntercepted;
        this.blocking = blocking;
        rootLayout.setVisibility(View.VISIBLE);
        if (!animating) {
            animating = true;
            animImage.startAnimation(rotateAnim);
        }
    }

    public void hide() {
        // Both flags are cleared first, so once hidden the overlay passes touches through and
        // isBlocking() reports false.
        touchIntercepted = false;
        blocking = false;
        if (animating) {
            animating = false;
            // The null checks let hide run before any show, when nothing has been inflated yet.
            if (animImage != null) {
                animImage.clearAnimation();
            }
        }
        if (rootLayout != null) {
            rootLayout.setVisibility(View.INVISIBLE);
        }
    }
}
