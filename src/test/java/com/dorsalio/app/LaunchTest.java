/*
 * Tests the launch path with a fresh AppRun per test. One walks to the main screen, checks the URL
 * the login answer supplied, and then checks that the splash pictures were preloaded for the next
 * start. The other stops the backend before anything is requested, forcing the timeout dialog.
 */
package com.dorsalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.TestActivity;
import com.dorsalio.app.ui.home.MainActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Launcher -> main screen, agreement (or the net-timeout dialog), login, the page from the login answer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppRun run;

    @Before
    public void start() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void launchReachesMainScreenWithThePageFromTheLoginAnswer() {
        Activity screen = run.launch();

        assertTrue(screen instanceof MainActivityNew);
        assertTrue(AppConfig.dataLoaded);
        // The expected URL is built from the server's own base URL, so the login answer must carry
        // it through to AppConfig.loginInfo unchanged.
        assertEquals(run.server.baseUrl() + "/page/main?userId=10001", AppConfig.loginInfo.mainUrl);
        assertEquals(AppConfig.loginInfo.mainUrl, AppRun.loadedUrl(screen));

        // the splash pictures preloaded after the page: the next start's welcome view shows one before login
        AppRun.pageFinished(screen);
        // Six seconds of looper time covers the 3 s welcome stay plus the 2 s preload delay, with
        // one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // welcome stay 3 s, then the preload 2 s after
        // With loginInfo cleared, the new screen starts as if before login, so any picture in its
        // welcome view can only come from the preload.
        AppConfig.loginInfo = null;
        Activity next = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ImageView pic = AppRun.find(next.findViewById(R.id.viewWelcome), ImageView.class);
        // The drawable may be set off the main thread, so this polls with await instead of
        // checking once.
        assertTrue(AppRun.await(() -> pic.getDrawable() != null));
    }

    @Test
    public void failedAgreementRequestShowsTheNetTimeoutDialog() {
        // With the server closed before the launcher runs, the first request, the agreement one,
        // fails with a connection error.
        run.stop();
        run.current = Robolectric.buildActivity(TestActivity.class).setup().get();
        run.follow();
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content view must hold exactly the timeout message; a different wording fails the
        // test.
        assertEquals("网络连接超时，请检查网络后重试", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The dialog's only button must dismiss it.
        dialog.findViewById(R.id.dialog_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
