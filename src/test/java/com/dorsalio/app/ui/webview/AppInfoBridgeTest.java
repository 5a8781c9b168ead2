/*
 * Tests play the page: they call a WebJsBridge taken from a screen that AppRun launched, pass JSON
 * strings, and check each answer against device state set through Robolectric shadows. That state
 * covers package info, secure settings, the app-ops mode, the notification switch, permissions and
 * installed packages. Calls that return a value are checked on that value. Callback-style calls
 * get an Answer that records every complete result. Each test gets a fresh AppRun in start and
 * stops it in stop, and install and resume are static so the other bridge tests reuse them.
 */
package com.dorsalio.app.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import app.net.request.BitCodec;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The page's app-info and settings calls answer from the device's real state. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoBridgeTest {
    private AppRun run;
    private Activity screen;
    private WebJsBridge bridge;
    /**
     * The Robolectric application: the same context whose app-ops, package manager and
     * started-activity shadows the tests set and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Catches what a bridge method answers the page. */
    public static class Answer implements JsCallback<String> {
        /**
         * Every result passed to complete, in order; tests that expect one answer after a resume
         * compare got.toString(), so a missing or a second answer fails.
         */
        public final List<String> got = new ArrayList<>();
        /**
         * Progress steps are kept apart from results, so they never count as an answer.
         */
        public final List<String> progress = new ArrayList<>();

        @Override
        public void complete(String result) {
            got.add(result);
        }

        @Override
        public void sendProgress(String step) {
            progress.add(step);
        }

        /**
         * Returns the newest result, or null if none has arrived; AppRun.idle runs first so an
         * answer that comes after idling is still caught.
         */
        public String last() {
            AppRun.idle();
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    @Before
    public void start() throws Exception {
        // A fresh AppRun per test; AppRun.bridge(screen) gives the bridge tied to the launched
        // screen.
        run = new AppRun();
        screen = run.launch();
        bridge = AppRun.bridge(screen);
    }


    @After
    public void stop() {
        run.stop();
    }

    /** Installs pkg with a launcher screen. */
    public static void install(String pkg) throws Exception {
        // Registers an activity with a MAIN/LAUNCHER filter, not just package info, so a launch
        // intent for pkg resolves to a component; addActivityIfNotPresent makes installing the
        // same package twice harmless.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, the pair a usage-access
     * check reads; MODE_IGNORED is the off case and MODE_ALLOWED the on case.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** The user comes back to the screen. */
    public static void resume(Activity screen) {
        // Pause then resume stands for coming back from a settings screen; calls that answer on
        // resume fire here, and idle lets their answers land before the caller reads got.
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        AppRun.idle();
    }

    @Test
    public void appInfoCallsAnswerFromTheDevice() throws Exception {
        JSONObject info = new JSONObject(bridge.natAppInfo("{}"));
        assertEquals(app.getPackageName(), info.getString("appPkg"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, info.getInt("versionInt"));
        // no channel in the package file: UMENG_CHANNEL "chn_official" less its first 4 characters
        assertEquals("official", info.getString("appChannel"));
        assertEquals("official", bridge.okzChannel("{}"));

        bridge.onSetConfig("{\"key\":\"theme\",\"value\":\"dark\"}");
        // Idling between the write and the read is what makes the round trip hold.
        AppRun.idle();
        assertEquals("dark", bridge.onGetConfig("{\"key\":\"theme\"}"));

        // onTextCopy answers 1; a filter that the copied text contains returns the text, and one
        // it lacks returns the empty string.
        assertEquals(1, bridge.onTextCopy("{\"text\":\"invite 42\"}"));
        assertEquals("invite 42", bridge.natGetClipboardText("{\"filter\":\"invite\"}"));
        assertEquals("", bridge.natGetClipboardText("{\"filter\":\"code\"}"));

        Answer failed = new Answer();
        // ANDROID_ID is written only after this call, so the failing case (result -1008612,
        // oaidSupport "0" in the plain deviceInfo JSON) must be checked first.
        bridge.natDeviceInfo2("{\"isEncrypt\":0}", failed);
        JSONObject noId = new JSONObject(failed.last());
        assertEquals(-1008612, noId.getInt("result"));
        assertEquals("0", new JSONObject(noId.getString("deviceInfo")).getString("oaidSupport"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Answer coded = new Answer();
        bridge.natDeviceInfo2("{\"isEncrypt\":1}", coded);
        JSONObject answer = new JSONObject(coded.last());
        // With isEncrypt 1, deviceInfo is undone in two steps: BitCodec.decode first, then Base64
        // without wraps, which gives the JSON text; the oaid is checked only for its 36-character
        // length.
        JSONObject device = new JSONObject(new String(Base64.decode(BitCodec.decode(answer.getString("deviceInfo")), Base64.NO_WRAP)));
        assertEquals(1, answer.getInt("result"));
        assertEquals("a1b2c3", device.getString("android_id"));
        assertEquals(36, device.getString("oaid").length());

        usageAccess(AppOpsManager.MODE_IGNORED);
        // The mode is read on each call, so flipping it between calls changes the answer from 0 to
        // 1.
        assertEquals(0, bridge.natGetUsageStatus("{}"));
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(1, bridge.natGetUsageStatus("{}"));

        install("com.tencent.mm");
        Answer installed = new Answer();
        // Answers come back in input order: 1 for the installed package, 2 for the absent one.
        bridge.natAppIsInstall("[{\"CredentialID\":\"com.tencent.mm\"},{\"CredentialID\":\"com.absent\"}]", installed);
        JSONArray states = new JSONArray(installed.last());
        assertEquals(1, states.getJSONObject(0).getInt("installed"));
        assertEquals(2, states.getJSONObject(1).getInt("installed"));
        // The interface registered on the web view as partyMethod makes the same check, but here
        // an absent package answers 0, not 2.
        ViewWeb.JsInterface page = (ViewWeb.JsInterface) shadowOf(AppRun.webView(screen)).getJavascriptInterface("partyMethod");
        assertEquals(1, page.isInstall("com.tencent.mm"));
        assertEquals(0, page.isInstall("com.absent"));
        // openWechatScan is read from the application's started activities, while openApp and
        // openBrowser start from the screen and are read from the screen's shadow.
        assertEquals(1, page.openWechatScan());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        page.openApp("com.tencent.mm");
        assertEquals("com.tencent.mm", shadowOf(screen).getNextStartedActivity().getPackage());
        page.openBrowser("https://example.com/a");
        assertEquals("https://example.com/a", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsCallsAnswerWhenTheUserIsBack() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, natNotificationState answers result 0 right away.
        shadowOf(nm).setNotificationsEnabled(false);
        Answer state = new Answer();
        bridge.natNotificationState("{}", state);
        assertEquals("{\"result\":0}", state.last());
        Answer set = new Answer();
        // natNotificationSet opens the app notification settings and does not answer yet; the
        // switch is turned on before the resume, so exactly one answer of 1 arrives.
        bridge.natNotificationSet("{}", set);
        AppRun.idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(nm).setNotificationsEnabled(true);
        resume(screen);
        assertEquals("[{\"result\":1}]", set.got.toString());

        usageAccess(AppOpsManager.MODE_IGNORED);
        Answer usage = new Answer();
        // With usage access ignored and showGuide 1, a dialog appears; its single button starts
        // usage-access settings, and the one answer of 1 comes only after returning with access
        // allowed.
        bridge.natUsagePermission("{\"showGuide\":1}", usage);
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.singleButton).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        resume(screen);
        assertEquals("[{\"result\":1}]", usage.got.toString());

        // A denied phone-state permission sends the user to the app details screen; the permission
        // is still denied on return, so the one answer is 0.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Answer phone = new Answer();
        bridge.natReqPhonePermission("{}", phone);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        resume(screen);
        assertEquals("[{\"result\":0}]", phone.got.toString());

        Answer appSet = new Answer();
        // type 2 with set 1 turns wifiAutoDown on; natGetAppSet then answers the identical JSON,
        // so the stored setting and the reported one agree.
        bridge.natAppSet("{\"type\":2,\"set\":1}", appSet);
        assertEquals(1, new JSONObject(appSet.last()).getInt("wifiAutoDown"));
        Answer getSet = new Answer();
        bridge.natGetAppSet("{}", getSet);
        assertEquals(appSet.last(), getSet.last());
    }
}
