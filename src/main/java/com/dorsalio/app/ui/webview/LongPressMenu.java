/*
 * handleLongPress reacts only to presses on images, showing a dialog whose items ask viewWeb to
 * save the pressed picture's url. query lets the page ask whether a menu type exists by matching
 * it against TYPES.
 */
package com.dorsalio.app.ui.webview;

import android.app.AlertDialog;

import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * Menu shown on a long press on a picture of the page; its one item saves the picture to the
 * gallery.
 */
public class LongPressMenu {
    /**
     * Menu types the page may ask about, in menu order, with their labels.
     */
    private static final String[] TYPES = {"savePic"};
    /**
     * Kept index-aligned with TYPES; the item handler ignores which item was chosen, so every item
     * saves the picture.
     */
    private static final String[] LABELS = {"保存图片"};
    private final ViewWeb viewWeb;

    public LongPressMenu(ViewWeb viewWeb) {
        this.viewWeb = viewWeb;
    }

    /**
     * Returns true when the press was on a picture and the menu was shown.
     */
    public boolean handleLongPress(WebView.HitTestResult result) {
        // Plain images and images inside links both count; any other hit type, or a null result,
        // is left to the WebView.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        final String url = result.getExtra();
        new AlertDialog.Builder(viewWeb.getActivity())
                .setItems(LABELS, (dialog, which) -> viewWeb.savePicture(url, null))
                .show();
        return true;
    }

    /**
     * Answers {"result":1} when the menu offers menuType, else {"result":0}.
     */
    public void query(String menuType, JsCallback<String> callback) {
        for (String type : TYPES) {
            // The match is exact and case-sensitive, and a null menuType never matches: "savePic"
            // answers 1 while "SavePic" answers 0.
            if (type.equals(menuType)) {
                callback.complete("{\"result\":1}");
                return;
            }
        }
        callback.complete("{\"result\":0}");
    }
}
