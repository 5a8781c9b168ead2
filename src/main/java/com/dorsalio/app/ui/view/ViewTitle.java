/*
 * Inflates the title bar into itself and gives it a red background unless the layout already set
 * one. setup must run before the buttons work, since it stores the activity and wires the back and
 * close clicks to it. showCloseButton, setBgColor and setTitle adjust the bar afterwards and can
 * be called at any later point.
 */
package com.dorsalio.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.three.R;
import com.dorsalio.app.utils.TaskUtils;

/**
 * Title bar (id title in the screen layouts): a left back button that runs the screen's back
 * handler (onBackClick), a centred title, and a close button that leaves the screen (exitApp).
 */
public class ViewTitle extends RelativeLayout {
    private BaseActivity activity;
    private TextView leftView;
    private TextView titleView;
    private TextView closeView;

    public ViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_title, this);
        // A background from the XML attributes is already applied by the super constructor, so it
        // wins over the default red.
        if (getBackground() == null) {
            setBackgroundResource(R.color.red_f44336);
        }
        leftView = findViewById(R.id.titleLeft);
        titleView = findViewById(R.id.titleText);
        closeView = findViewById(R.id.titleClose);
    }

    /**
     * An empty left text keeps the default back label.
     */
    public void setup(Activity act, String left, String title) {
        // The cast throws ClassCastException if the screen is not a BaseActivity.
        activity = (BaseActivity) act;
        if (!TextUtils.isEmpty(left)) {
            leftView.setText(left);
        }
        titleView.setText(title);
        // The clicks read the activity field when they happen, so a later setup call changes their
        // target.
        leftView.setOnClickListener(v -> activity.onBackClick());
        closeView.setOnClickListener(v -> activity.exitApp());
    }

    public void showCloseButton() {
        closeView.setVisibility(View.VISIBLE);
    }

    public void setBgColor(String color) {
        // TaskUtils.parseColor is given the default red as its fallback string.
        setBackgroundColor(TaskUtils.parseColor(color, "#f44336"));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
