/*
 * Tests call the bridge's navigation methods with JSON strings and read what the screen started
 * afterwards through started. Task jumps map a numeric type to a screen class. Browser, QQ and
 * WeChat calls are checked both before and after the target apps are registered with install or a
 * VIEW filter. The task-wall call is checked by the values it handed to XSSDK.
 */
package com.dorsalio.app.ui.webview;

import static com.dorsalio.app.ui.webview.AppInfoBridgeTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.ui.task.PlayTaskDetailActivity;
import com.dorsalio.app.ui.task.SignTaskInforActivity;
import com.dorsalio.app.ui.task.high.HighPicTaskGalleryAty;
import com.dorsalio.app.ui.task.high.HighPicTaskWebGalleryAty;
import com.dorsalio.app.ui.task.high.HighPicTaskWebShotAty;
import com.dorsalio.app.ui.task.high.PlatformCommentJTAty;
import com.dorsalio.app.ui.task.high.PlatformDownJTAty;
import com.dorsalio.app.ui.webview.AppInfoBridgeTest.Answer;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;
import com.bun.miitmdid.core.DeviceIdService;
import com.lingku.xuanshang.XSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The page opens the browser, the task screen for a task's type, QQ, WeChat and the task wall. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreensBridgeTest {
    private AppRun run;
    private Activity screen;
    private WebJsBridge bridge;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        screen = run.launch();
        bridge = AppRun.bridge(screen);
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Idles, then takes and consumes the next activity started from the screen; null means none,
     * which the refusal checks rely on.
     */
    private Intent started() {
        AppRun.idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void taskJumpsOpenTheScreenForTheType() {
        // ForAppTaskType 1 and 2 pick these classes at index type - 1, and IDTask is passed on as
        // the appId extra.
        Class<?>[] apps = {PlayTaskDetailActivity.class, SignTaskInforActivity.class};
        for (int type = 1; type <= 2; type++) {
            bridge.natJumpAppTaskDetail("{\"IDTask\":\"101\",\"ForAppTaskType\":" + type + "}", new Answer());
            Intent intent = started();
            assertEquals(apps[type - 1].getName(), intent.getComponent().getClassName());
            assertEquals("101", intent.getStringExtra("appId"));
        }
        // JTType 1 to 5 picks these classes in this order, and the type is passed on as the
        // taskType string extra.
        Class<?>[] pics = {HighPicTaskGalleryAty.class, HighPicTaskWebGalleryAty.class, HighPicTaskWebShotAty.class,
                PlatformDownJTAty.class, PlatformCommentJTAty.class};
        for (int type = 1; type <= 5; type++) {
            bridge.natJumpPicTaskDetail("{\"IDTask\":\"103\",\"IDJT\":\"jt103\",\"JTType\":" + type + "}", new Answer());
            Intent intent = started();
            assertEquals(pics[type - 1].getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(type), intent.getStringExtra("taskType"));
        }
        // Without IDJT nothing starts and a toast with that text is shown instead.
        bridge.natJumpPicTaskDetail("{\"IDTask\":\"103\",\"JTType\":1}", new Answer());
        assertNull(started());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksToAnotherHostLeaveForTheBrowser() {
        WebView web = AppRun.webView(screen);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on the test server's host stays in the web view (false); another host is taken out
        // of it (true) and opened with a VIEW intent carrying the URL.
        assertFalse(client.shouldOverrideUrlLoading(web, run.server.baseUrl() + "/page/other"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
        assertEquals("http://example.com/news", started().getDataString());
    }

    @Test
    public void otherAppsOpenOnlyWhenTheDeviceHasThem() throws Exception {
        String url = "https://example.com/news";
        // With nothing able to handle an https VIEW intent the call answers 0; once a browser
        // activity with that filter is registered it answers 1 and starts the URL.
        assertEquals(0, bridge.natOpenBrowser("{\"url\":\"" + url + "\"}"));
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        assertEquals(1, bridge.natOpenBrowser("{\"url\":\"" + url + "\"}"));
        assertEquals(url, started().getDataString());

        Answer qq = new Answer();
        // Before the packages are installed, onOpenQQ and onOpenWechat both answer the string "0"
        // and start nothing; afterwards QQ opens the given URL and WeChat starts the
        // com.tencent.mm package.
        bridge.onOpenQQ("{\"url\":\"mqqwpa://im/chat?uin=1\"}", qq);
        Answer wechat = new Answer();
        bridge.onOpenWechat("{}", wechat);
        assertEquals("0", qq.last());
        assertEquals("0", wechat.last());
        assertNull(started());
        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        bridge.onOpenQQ("{\"url\":\"mqqwpa://im/chat?uin=1\"}", qq);
        assertEquals("1", qq.last());
        assertEquals("mqqwpa://im/chat?uin=1", started().getDataString());
        bridge.onOpenWechat("{}", wechat);
        assertEquals("1", wechat.last());
        assertEquals("com.tencent.mm", started().getPackage());

        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // natOpenXSSDK is checked only by the user id, page route and OAID it handed to XSSDK.
        bridge.natOpenXSSDK("{\"mtId\":\"m1\",\"mtKey\":\"k1\",\"pageRouter\":\"/wall\"}", new Answer());
        AppRun.idle();
        assertEquals("10001", XSSDK.userId);
        assertEquals("/wall", XSSDK.shownPage);
        String[] oaid = new String[1];
        // The expected OAID is asked from DeviceIdService directly, so the check holds for
        // whatever id the device gives; the array is read right after the call, so the callback
        // must have run by then.
        DeviceIdService.requestIds(screen, new DeviceIdService.Callback() {
            public void onIds(String id, String vaid, String aaid) {
                oaid[0] = id;
            }

            public void onFailure(int code, String message) {
            }
        });
        assertEquals(oaid[0], XSSDK.shownOaid); // the device's OAID
    }
}
