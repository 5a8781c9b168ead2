/*
 * init must run before anything else, because the constructor adds no children; it builds the
 * picture and the loading text in code. show makes the view visible, loads the first picture of
 * the welcome config in effect and starts an endless fade on the loading text. hide and
 * stopAnimation stop that fade, and dismiss removes the whole view from sight.
 */
package com.dorsalio.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.utils.TimeUtil;

import lib.common.core.image.ImageLoader;

/**
 * The welcome screen over the main page until the page is ready: the splash picture in effect
 * (from the login answer, or the one kept at the last preload) and a pulsing loading line while
 * login runs.
 */
public class ViewWelcome extends FrameLayout {
    private ImageView picView;
    private TextView loadingView;

    public ViewWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setBackgroundColor(Color.WHITE);
        picView = new ImageView(getContext());
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new TextView(getContext());
        loadingView.setText("加载中…");
        loadingView.setTextColor(Color.DKGRAY);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        String pic = currentPic();
        // With no picture, the white background shows behind the text.
        if (pic != null) {
            ImageLoader.loadImage(pic, picView, null);
        }
        // Fades from full to 30% opacity over 600 ms and back again, repeating until cleared, so
        // the text pulses.
        Animation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        loadingView.startAnimation(pulse);
    }

    /**
     * Login has started: the loading line goes, the welcome stays until dismiss.
     */
    public void hide() {
        // Clearing first stops the fade as the line leaves the screen.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Stops the pulse but leaves the line on screen.
     */
    public void stopAnimation() {
        loadingView.clearAnimation();
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    private String currentPic() {
        tagLoginInfor.WelcomeConfig config = TimeUtil.currentConfig();
        // A null config, a null array or an empty array each mean no picture; otherwise only the
        // first entry is used.
        return config == null || config.pic == null || config.pic.length == 0 ? null : config.pic[0];
    }
}
