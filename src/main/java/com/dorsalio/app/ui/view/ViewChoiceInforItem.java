/*
 * Inflates a layout holding a field name, an input box and an error line. setData must run before
 * checkInput or getInfo, since both read the held info. checkInput shows the error and takes focus
 * when the trimmed input is empty, and getInfo packs the name and the trimmed value into a
 * JSONObject.
 */
package com.dorsalio.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalio.app.model.tagPicExtraInfor;
import com.dorsalio.app.three.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One extra field of a screenshot task: its name, an input box and its own error line.
 */
public class ViewChoiceInforItem extends LinearLayout {
    private TextView nameView, errorView;
    private EditText inputView;
    private tagPicExtraInfor info;

    public ViewChoiceInforItem(Context context) {
        super(context);
        inflate(context, R.layout.view_choice_infor_item, this);
        nameView = findViewById(R.id.inforName);
        inputView = findViewById(R.id.inforInput);
        errorView = findViewById(R.id.inforError);
    }

    public void setData(tagPicExtraInfor info) {
        this.info = info;
        nameView.setText(info.Name);
        inputView.setHint(info.Tip);
    }

    public boolean checkInput() {
        // Trimming first means input made only of spaces counts as empty, so "  " fails the check.
        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
            // A null Name leaves just the prompt prefix.
            errorView.setText("请填写" + (info.Name == null ? "" : info.Name));
            errorView.setVisibility(View.VISIBLE);
            inputView.requestFocus();
            return false;
        }
        // A later valid input hides an error shown by an earlier failed check.
        errorView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Returns the JSONObject typed as Object; a put failure is only printed, and the object is
     * returned with whatever was put before it.
     */
    public Object getInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("Name", info.Name);
            object.put("Value", inputView.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
