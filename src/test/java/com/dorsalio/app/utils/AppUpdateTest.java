package com.dorsalio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.webview.dsbridge.DWebView;
import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.listener.DownloadListener;

import lib.common.core.event.EventCenter;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App update (at login, in an error response, from the page; download, install, failure). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private AppRun run;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        // earlier tests' main screens are still registered on the app-wide bus
        set(EventCenter.class, null, "instance", null);
    }

    @After
    public void stop() throws Exception {
        run.stop();
        // a forced update's dialog never closes, so its download listener stays with the loader
        Field callback = UpdateDialogManager.class.getDeclaredField("downloadCallback");
        callback.setAccessible(true);
        AppLoader.removeListener((DownloadListener) callback.get(UpdateDialogManager.getInstance()));
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void installedVersion(int code) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    private static Dialog updateDialog(Dialog before) {
        AppRun.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateAtLoginDownloadsTheApkAndStartsTheInstall() {
        installedVersion(150);
        run.launch();
        Dialog dialog = updateDialog(null);
        assertEquals("发现新版本", text(dialog, R.id.dialog_title));
        assertEquals("版本: 2.0.0 (0.03M)", text(dialog, R.id.versionTV));
        TextView button = dialog.findViewById(R.id.dialog_btn);

        button.performClick();
        assertTrue(AppRun.await(() -> "立即安装".equals(button.getText().toString())));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.downProgress)).getProgress());
        button.performClick();
        AppRun.idle();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateInAnErrorResponseIsForced() {
        run.launch();
        installedVersion(50);
        EventCenter.getInstance().sendEvent(15);
        Dialog dialog = updateDialog(ShadowDialog.getLatestDialog());

        assertEquals("当前版本过低，请更新后使用", ShadowToast.getTextOfLatestToast());
        assertEquals("当前使用版本过低\n请升级最新版体验完整功能", text(dialog, R.id.dialog_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.closeRL).getVisibility());
    }

    @Test
    public void ignoredVersionStaysQuietButThePageAsksAgainAndAFailedDownloadSaysSo() throws Exception {
        installedVersion(150);
        Activity screen = run.launch();
        Dialog optional = updateDialog(null);
        optional.findViewById(R.id.closeRL).performClick();
        assertFalse(optional.isShowing());

        tagLoginInfor first = AppConfig.loginInfo;
        EventCenter.getInstance().sendEvent(15);
        assertTrue(AppRun.await(() -> AppConfig.loginInfo != first));
        for (int i = 0; i < 10; i++) {
            AppRun.idle();
        }
        assertSame(optional, ShadowDialog.getLatestDialog());

        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(AppRun.webView(screen)).getJavascriptInterface("_dsbridge");
        String missing = run.server.baseUrl() + "/none.apk";
        bridge.call("onVersionUpdate", new JSONObject().put("data", new JSONObject().put("updateType", 1)
                .put("versionName", "2.0.0").put("apkUrl", missing)).toString());
        Dialog fromPage = updateDialog(optional);
        assertNotSame(optional, fromPage);
        fromPage.findViewById(R.id.dialog_btn).performClick();

        Dialog failed = updateDialog(fromPage);
        assertEquals("更新失败", text(failed, R.id.dialog_title));
        assertFalse(fromPage.isShowing());
        failed.findViewById(R.id.dialog_btn).performClick();
        assertEquals(missing, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
