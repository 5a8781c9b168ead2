/*
 * Covers how the app reacts to failed or refused server answers: a failed request that offers a
 * retry, a server popup with link, log-in-again and exit actions, and a message that is toasted
 * and reported to /appErr/log. Each test gets a fresh AppRun, clears Robolectric's record of
 * killed processes, and nulls EventCenter's singleton so main screens built by earlier tests no
 * longer hear events. A second BackendServer started on the first one's port plays the server
 * coming back.
 */
package com.dorsalio.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;
import com.dorsalio.app.utils.TaskUtils;

import lib.common.core.event.EventCenter;
import lib.common.core.util.PrefsStore;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Server errors (retry dialog, server popup, toast and error report). */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {
    private AppRun run;
    private BackendServer restarted;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        ShadowProcess.clearKilledProcesses();
        // earlier tests' main screens are still registered on the app-wide bus
        Field bus = EventCenter.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stop() {
        run.stop();
        if (restarted != null) {
            restarted.stop();
        }
    }

    private static Dialog nextDialog(Dialog before) {
        // Waits for a showing dialog other than `before`; with a null `before`, any showing dialog
        // qualifies. It returns the latest dialog even after a timeout.
        AppRun.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in again (event 15, as after "log in again") with the user id the app keeps. */
    private static Dialog loginAs(String userId) {
        // The current dialog is captured before the event is sent, so nextDialog cannot hand back
        // a popup left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        // The login triggered by the event takes its user id from this preference key.
        PrefsStore.getInstance().putString("user_id_new", userId);
        EventCenter.getInstance().sendEvent(15);
        return before;
    }

    @Test
    public void failedRequestWithCode10OffersRetryThatResends() throws Exception {
        // a screen opened and left before the failure: the main screen in front gets it
        AppRun.bridge(run.launch()).natJumpSet("{}");
        AppRun.idle();
        run.follow().onBackPressed();
        // The port is kept so the restarted server answers on the base URL that ApiConfig still
        // holds.
        int port = run.server.port();
        run.stop();

        // The server is down, so this report fails and brings up the retry dialog.
        TaskUtils.reportEvent(1, 2, "101");
        Dialog retry = nextDialog(null);
        // The new server starts after the failure but before the click, so only the resent report
        // reaches it, which is why exactly one request is expected.
        restarted = new BackendServer(port).start();
        retry.findViewById(R.id.dialog_btn).performClick();

        assertTrue(AppRun.await(() -> restarted.received("/android/appTaskStep").size() == 1));
        assertEquals("101", restarted.received("/android/appTaskStep").get(0).optString("IDTask"));
        assertFalse(retry.isShowing());
    }

    @Test
    public void serverPopupButtonsOpenUrlLogInAgainAndExit() {
        Activity screen = run.launch();
        Dialog popup = nextDialog(loginAs("10009"));
        assertEquals("账号已冻结", ((TextView) popup.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("查看说明", ((TextView) popup.findViewById(R.id.dialog_btn_left)).getText().toString());

        // The left button opens the popup's link through an ACTION_VIEW intent and leaves the
        // popup showing.
        popup.findViewById(R.id.dialog_btn_left).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(run.server.baseUrl() + "/page/rules", view.getDataString());
        assertTrue(popup.isShowing());

        popup.findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(popup.isShowing());
        // Three logins are expected: the one at launch, the one from loginAs, and the one the
        // right button sends. The third must carry an empty userId.
        assertTrue(AppRun.await(() -> run.server.received("/android/login").size() == 3));
        assertEquals("", run.server.received("/android/login").get(2).optString("userId"));

        Dialog again = nextDialog(loginAs("10009"));
        // Pressing back on the repeated popup must finish the screen and kill the process, which
        // ShadowProcess records instead of ending the JVM.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void plainMessageIsToastedAndReported() {
        run.launch();
        loginAs("10008");

        // The report must echo the toast text, the URL of the failing request and the raw response
        // body.
        assertTrue(AppRun.await(() -> run.server.received("/appErr/log").size() == 1));
        JSONObject report = run.server.received("/appErr/log").get(0);
        assertEquals("账号状态异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("账号状态异常，请稍后重试", report.optString("toastMsg"));
        assertEquals(run.server.baseUrl() + "/android/login", report.optString("reqUrl"));
        assertTrue(report.optString("response").contains("10005"));
    }
}
