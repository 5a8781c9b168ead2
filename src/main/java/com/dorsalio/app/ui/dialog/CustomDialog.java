/*
 * Builds a dialog from an integer type code. layoutFor picks the content view and bindActions
 * attaches listeners that forward clicks to a DialogCallback. Unlisted types fall back to the
 * no-button layout. Type 7 and any type outside bindActions get a layout but no click listeners.
 * The back key is always consumed and reported to the callback. A checkbox toggle keeps its state
 * in checked, read through isChecked.
 */
package com.dorsalio.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorsalio.app.three.R;

public class CustomDialog extends Dialog {
    private DialogCallback callback;
    /**
     * Starts false and changes only when the checkbox bound for type 8 is tapped.
     */
    private boolean checked;

    CustomDialog(Context context, int theme, int type, DialogCallback callback) {
        super(context, theme);
        this.callback = callback;
        // The layout must be inflated before bindActions, since binding looks views up by id in
        // it.
        setContentView(layoutFor(type));
        bindActions(type);
    }

    private void bindActions(int type) {
        switch (type) {
            // Dialog type codes differ from the action codes passed to bindAction: 1 wires the
            // single button, 2 the left/right pair, 3 the checkbox.
            case 1:
            case 10:
                // Types 1, 10, 11, 12 and 5 each reuse the single button id dialog_btn from their
                // own layouts.
                bindAction(1);
                break;
            case 2:
                bindAction(2);
                break;
            case 12:
                bindAction(1);
                break;
            case 11:
                bindAction(1);
                break;
            case 8:
                bindAction(1);
                // Type 8 has both a single button and the checkbox.
                bindAction(3);
                break;
            case 5:
                bindAction(1);
        }
    }

    /**
     * Each action looks up fixed ids, so the layout chosen for the type must contain them or the
     * lookup returns null.
     */
    private void bindAction(int type) {
        switch (type) {
            case 1:
                TextView btn1 = findViewById(R.id.dialog_btn);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks only notify the callback; closing the dialog is left to whoever
                        // handles it, and a null callback makes the button inert.
                        if (callback != null) {
                            callback.onButtonClick();
                        }
                    }
                });
                break;
            case 2:
                final TextView btnLeft = findViewById(R.id.dialog_btn_left);
                final TextView btnRight = findViewById(R.id.dialog_btn_right);
                //left
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onLeftClick();
                        }
                    }
                });
                //right
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onRightClick();
                        }
                    }
                });
                break;
            case 3:
                final TextView checkBox = findViewById(R.id.checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the flag and swaps the left drawable; the starting
                        // drawable comes from the layout, not from here.
                        if (checked) {
                            checked = false;
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_check1, 0, 0, 0);
                        } else {
                            checked = true;
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_check2, 0, 0, 0);
                        }
                    }
                });
                break;
        }
    }

    boolean isChecked() {
        return checked;
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back returns true even with no callback, so the dialog never closes itself on back; the
        // callback decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback != null) {
                callback.onBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int layoutFor(int type) {
        // Types without a case, such as 3 or 4, keep this no-button layout.
        int res = R.layout.dialog_btn_no;
        switch (type) {
            case 1:
                res = R.layout.dialog_btn_one;
                break;
            case 2:
                res = R.layout.dialog_btn_two;
                break;
            case 8:
                res = R.layout.dialog_checkbox_onebtn;
                break;
            case 5:
                res = R.layout.dialog_net_timeout;
                break;
            case 12:
                res = R.layout.dialog_permission_force;
                break;
            case 10:
                res = R.layout.dialog_onebtn_finishtask;
                break;
            case 7:
                res = R.layout.dialog_app_update;
                break;
            case 11:
                res = R.layout.dialog_install_tip;
                break;
        }
        return res;
    }

}
