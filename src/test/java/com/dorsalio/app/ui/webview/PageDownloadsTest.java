/*
 * Tests act as the page driving one download through JSON bridge calls keyed by appId and apkUrl,
 * and read its state number after each step. The APK is served by the run's test server,
 * AppRun.network switches between wifi and mobile data, and AppRun.await polls a condition. The
 * first test follows the task from not started (0) to downloaded (6), through the installer, to
 * installed (8) and launched, then lists apps. The second covers auto-download under the
 * wifiAutoDown setting and calls with missing or broken JSON.
 */
package com.dorsalio.app.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;

import lib.common.core.util.PrefsStore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Downloads the page starts, operates and stops through the JS bridge; the app list. */
@RunWith(RobolectricTestRunner.class)
public class PageDownloadsTest {
    private static final String PKG = "com.example.startown";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRun run;
    private Activity main;
    private WebJsBridge bridge;
    private String apk;
    /**
     * Names the task by appId and apkUrl; every state and operate call takes this key.
     */
    private String key;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        main = run.launch();
        bridge = AppRun.bridge(main);
        apk = run.server.baseUrl() + "/files/startown_101.apk";
        key = "{\"appId\":\"101\",\"apkUrl\":\"" + apk + "\"}";
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void pageDownloadIsFetchedInstalledAndOpenedAndTheAppListComesBack() throws Exception {
        AppRun.network(false);
        bridge.natAddDownloadTask("{\"appId\":\"101\",\"appName\":\"星际小镇\",\"apkUrl\":\"" + apk + "\",\"appPackage\":\"" + PKG + "\"}");
        AppRun.idle();
        assertEquals(0, bridge.natGetTaskState(key)); // on mobile data with the default setting: not started
        AppRun.network(true);
        // Operating the task once wifi is back starts the download, and await waits for state 6.
        bridge.natTaskOperate(key);
        assertTrue(AppRun.await(() -> bridge.natGetTaskState(key) == 6));

        // downloaded: the page's button opens the installer; the host installs the package
        bridge.natTaskOperate(key);
        AppRun.idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Package info plus a launcher activity, so a launch intent for PKG resolves once the host
        // has installed it.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // back on the main screen the state is re-read: installed, and the button opens the app
        new Instrumentation().callActivityOnRestart(main);
        // After the restart the state reads 8, and the next operate launches PKG's own activity.
        assertEquals(8, bridge.natGetTaskState(key));
        bridge.natTaskOperate(key);
        AppRun.idle();
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        String[] apps = new String[1];
        // natApps answers only through the callback; await waits for it, and the answer must
        // contain PKG's appPkg entry.
        bridge.natApps("{}", new JsCallback<String>() {
            public void complete(String result) {
                apps[0] = result;
            }

            public void sendProgress(String progress) {
            }
        });
        assertTrue(AppRun.await(() -> apps[0] != null));
        assertTrue(apps[0].contains("\"appPkg\":\"" + PKG + "\""));
        // Parsing is the check here: a malformed list throws.
        new JSONArray(apps[0]);
    }

    @Test
    public void autoDownloadOnlyOnWifiWithTheSettingAndBadCallsAreRefused() {
        String auto = "{\"IDTask\":\"101\",\"UrlDownload\":\"" + apk + "\",\"CredentialID\":\"" + PKG + "\"}";
        // Auto-download needs both the setting and wifi: off wifi it answers 0 and the task stays
        // at 0; on wifi it answers 1, and once the task is downloaded (6) a repeat answers 0.
        PrefsStore.getInstance().putBoolean("wifiAutoDown", true);
        AppRun.network(false);
        assertEquals(0, bridge.natTaskAutoDownload(auto));
        assertEquals(0, bridge.natGetTaskState(key));

        AppRun.network(true);
        assertEquals(1, bridge.natTaskAutoDownload(auto));
        assertTrue(AppRun.await(() -> bridge.natGetTaskState(key) == 6));
        assertEquals(0, bridge.natTaskAutoDownload(auto));

        // A key without apkUrl answers -1; the cut-off JSON to natAddDownloadTask passes only if
        // it does not throw.
        assertEquals(-1, bridge.natGetTaskState("{\"appId\":\"101\"}"));
        bridge.natAddDownloadTask("{");
        AppRun.idle();
    }
}
