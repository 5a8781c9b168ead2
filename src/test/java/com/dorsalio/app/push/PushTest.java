/*
 * Tests push links through PushActivity and push registration after login. Before each test,
 * MainPresenter listeners left on EventCenter by earlier tests are removed, and XGPushManager's
 * static accounts and tags are cleared by reflection, since both outlive a test. push() opens
 * PushActivity with an ACTION_VIEW link whose extra query parameter carries the JSON. Results are
 * read from the /android/pushStats posts the server received and from the last script the main web
 * view evaluated.
 */
package com.dorsalio.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.ui.SetActivity;
import com.dorsalio.app.ui.home.MainActivityNew;
import com.dorsalio.app.ui.home.MainPresenter;
import com.tencent.android.tpush.XGPushManager;

import lib.common.core.event.EventCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/** Push links into the app, and push registration after login. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String EXTRA = "{\"page\":\"task\",\"id\":7}";
    private AppRun run;

    @Before
    public void start() throws Exception {
        // Main screens of earlier tests in this JVM still listen on the bus; the push stand-in
        // keeps what earlier registrations gave it.
        ((List<?>) get(EventCenter.class, "listeners", EventCenter.getInstance())).removeIf(l -> l instanceof MainPresenter);
        accounts().clear();
        tags().clear();
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Reads a private field by reflection; pass a null owner for a static field.
     */
    private static Object get(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<XGPushManager.AccountInfo> accounts() {
        return (List<XGPushManager.AccountInfo>) get(XGPushManager.class, "accounts", null);
    }

    private static Collection<?> tags() {
        return (Collection<?>) get(XGPushManager.class, "tags", null);
    }

    private Activity push(String extra) {
        // Uri.encode escapes the braces and quotes of the JSON. A null extra gives a link with no
        // query at all.
        Uri link = Uri.parse("dorsalio://push" + (extra == null ? "" : "?extra=" + Uri.encode(extra)));
        return Robolectric.buildActivity(PushActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    private List<JSONObject> stats() {
        return run.server.received("/android/pushStats");
    }

    private static String lastScript(Activity screen) {
        return String.valueOf(shadowOf(AppRun.webView(screen)).getLastEvaluatedJavascript());
    }

    private static String pushJump(String extra) {
        // Builds the fragment the evaluated script must contain: the method name and a one-element
        // array holding the extra as a quoted string. For example, {"a":1} becomes
        // "wapPushJump",["{\"a\":1}"].
        return "\"wapPushJump\",[" + JSONObject.quote(extra) + "]";
    }

    @Test
    public void pushWhileRunningReachesThePageAndRegistrationAppliesTags() {
        Activity screen = run.launch();
        ((BaseActivity) screen).finishAllActivities();
        AppRun.pageFinished(screen);
        // Registration runs once the page has finished, leaving three tags and the logged-in
        // user's id as the account.
        assertTrue(AppRun.await(() -> tags().size() == 3));
        assertEquals(new HashSet<>(Arrays.asList("all", "android", "new_user")), tags());
        assertEquals("10001", accounts().get(0).accountName);

        Activity link = push(EXTRA);
        // With the app running, the link screen closes at once, posts a stats report with action
        // "2", and hands the extra to the page as a script call.
        assertTrue(link.isFinishing());
        assertTrue(AppRun.await(() -> stats().size() == 1));
        assertEquals(EXTRA, stats().get(0).optString("custom"));
        assertEquals("2", stats().get(0).optString("action"));
        assertTrue(lastScript(screen).contains(pushJump(EXTRA)));
    }

    @Test
    public void pushWhenNotRunningStartsTheMainScreenWithIt() {
        // With isAppRunning false, PushActivity starts the main screen with the extra attached.
        // peekNextStartedActivity leaves that intent queued, so follow() can still take it.
        AppConfig.isAppRunning = false;
        AppRun.grantStorage();
        run.current = push(EXTRA);
        assertEquals(EXTRA, shadowOf(run.current).peekNextStartedActivity().getStringExtra("pushExtra"));
        Activity screen = run.follow();
        assertTrue(screen instanceof MainActivityNew);
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The agreement is accepted here by hand, as launch() would do.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> AppRun.loadedUrl(screen) != null);
        ((BaseActivity) screen).finishAllActivities();
        AppRun.pageFinished(screen);

        assertTrue(AppRun.await(() -> stats().size() == 1));
        assertEquals(EXTRA, stats().get(0).optString("custom"));
        assertTrue(lastScript(screen).contains(pushJump(EXTRA)));
    }

    @Test
    public void emptyLinksStackedScreensAndNoUser() {
        // An empty login info has no user, so initPush must register no account.
        AppConfig.loginInfo = new tagLoginInfor();
        PushHelper.initPush(RuntimeEnvironment.getApplication());
        assertTrue(accounts().isEmpty());

        AppConfig.isAppRunning = false;
        Intent start = shadowOf(push(null)).getNextStartedActivity();
        // A link without an extra is forwarded with the "emptyData" marker.
        assertEquals("emptyData", start.getStringExtra("pushExtra"));

        Activity screen = run.launch();
        AppRun.pageFinished(screen);
        // A SetActivity stacked over the main screen. The empty link that follows adds no report,
        // so the only report is the one for EXTRA.
        ActivityController<SetActivity> stacked = Robolectric.buildActivity(SetActivity.class).setup();
        push(null);
        push(EXTRA);
        // Reported, but the page is not told while another screen is stacked over it.
        assertTrue(AppRun.await(() -> stats().size() == 1));
        assertEquals(EXTRA, stats().get(0).optString("custom"));
        assertFalse(lastScript(screen).contains("wapPushJump"));
        // The stacked screen is destroyed so it does not outlive the test.
        stacked.destroy();
    }
}
