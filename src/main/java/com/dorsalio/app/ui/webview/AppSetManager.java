/*
 * Stores the three switches in PrefsStore under fixed keys and reads them back as one JSON object
 * of 0/1 values. setAppSet always answers with the full state from getAppSet, so the page sees
 * every switch after any change.
 */
package com.dorsalio.app.ui.webview;

import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.fc.tjlib.apploader.AppLoader;

import lib.common.core.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three switches of the settings screen, for the page: type 1 nonWifiDown, 2 wifiAutoDown,
 * 3 deleteApk; a value is 1 (on) or 0 (off).
 */
public class AppSetManager {

    public static void setAppSet(int type, int set, JsCallback<String> callback) {
        boolean on = set == 1;
        switch (type) {
            case 1:
                PrefsStore.getInstance().putBoolean("nonWifiDown", on);
                // The value is inverted for AppLoader: turning nonWifiDown on (1) disables
                // downloads over the mobile network.
                AppLoader.setMobileDownloadEnabled(!on);
                break;
            case 2:
                PrefsStore.getInstance().putBoolean("wifiAutoDown", on);
                break;
            case 3:
                PrefsStore.getInstance().putBoolean("deleteApk", on);
                break;
        }
        // An unknown type changes nothing but still answers with the current state.
        callback.complete(getAppSet());
    }

    public static String getAppSet() {
        PrefsStore prefs = PrefsStore.getInstance();
        JSONObject json = new JSONObject();
        try {
            // Defaults apply when a key was never set, so a fresh install answers
            // {"nonWifiDown":1,"wifiAutoDown":0,"deleteApk":1}.
            json.put("nonWifiDown", prefs.getBoolean("nonWifiDown", true) ? 1 : 0);
            json.put("wifiAutoDown", prefs.getBoolean("wifiAutoDown", false) ? 1 : 0);
            json.put("deleteApk", prefs.getBoolean("deleteApk", true) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
