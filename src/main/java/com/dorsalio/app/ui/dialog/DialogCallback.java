/*
 * A base class with empty hooks: a caller subclasses it and overrides only the clicks it cares
 * about, and any hook left alone does nothing.
 */
package com.dorsalio.app.ui.dialog;

/**
 * Hooks CustomDialog fires: onButtonClick for the single button, onLeftClick / onRightClick for
 * the two buttons, onBack for the back key. Override the ones the dialog needs.
 */
public class DialogCallback {
    public void onButtonClick() {
    }

    public void onLeftClick() {
    }

    public void onRightClick() {
    }

    public void onBack() {
    }
}
