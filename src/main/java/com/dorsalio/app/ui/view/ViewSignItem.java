/*
 * Inflates one sign-in row into a vertical layout. setData labels and colours it from
 * detail.State, where only 1 counts as signed, and hides the divider on the last row so the list
 * ends without a trailing line.
 */
package com.dorsalio.app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalio.app.model.tagTaskDetailInfo;
import com.dorsalio.app.three.R;

/**
 * One row of the sign-in list: signed (State 1) in red, not yet signed in grey; every row but the
 * last ends with a divider.
 */
public class ViewSignItem extends LinearLayout {
    private final TextView stateView;
    private final View divider;

    public ViewSignItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_sign_item, this);
        stateView = findViewById(R.id.signState);
        divider = findViewById(R.id.signDivider);
    }

    public void setData(tagTaskDetailInfo.TagSignDetail detail, boolean isLast) {
        boolean signed = detail.State == 1;
        stateView.setText(signed ? "已签到" : "未签到");
        // getColor takes a resource id only; any State other than 1, for example 0 or 2, gets the
        // grey task text colour.
        stateView.setTextColor(getResources().getColor(signed ? R.color.red_f44336 : R.color.task_text));
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
