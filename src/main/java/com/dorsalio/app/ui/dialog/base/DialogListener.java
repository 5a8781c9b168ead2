/*
 * Empty callbacks for dialog buttons and back actions; override only the ones needed.
 */
package com.dorsalio.app.ui.dialog.base;

/**
 * 对话框内按钮的点击回调。
 */
public class DialogListener {
    public void onPrimaryClick() {

    }

    public void onSecondaryClick() {

    }
    public void onTertiaryClick() {

    }


    public void onAction() {
    }

}
