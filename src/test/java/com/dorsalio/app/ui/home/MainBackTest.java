/*
 * Checks back and exit on the main screen, MainActivityNew. back presses the back key, drains the
 * looper and returns the exit dialog only if a new one is showing, so a back handled elsewhere
 * yields null. lastScript reads the JavaScript last run in the screen's WebView, which shows
 * whether back was passed to the page. Each test launches a fresh screen in start.
 */
package com.dorsalio.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.AppConstants;
import com.dorsalio.app.three.R;

import lib.common.core.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Back and exit on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainBackTest {
    private AppRun run;
    private MainActivityNew screen;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        screen = (MainActivityNew) run.launch();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Presses back; the exit dialog it opened, or null. */
    private Dialog back() {
        // The dialog is compared by identity with the one after the key, because getLatestDialog
        // keeps returning an earlier dialog when no new one opened.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    private String lastScript() {
        return shadowOf(AppRun.webView(screen)).getLastEvaluatedJavascript();
    }

    @Test
    public void backOnTheWelcomeAsksAndExitEndsTheApp() {
        // Before the page finishes loading, the welcome view shows and back asks to exit at once.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewWelcome).getVisibility());
        Dialog dialog = back();
        assertEquals("确认要退出应用吗？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // The left button exits: the screen finishes, isAppRunning is cleared and the process is
        // killed.
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(AppConfig.isAppRunning);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backGoesToThePageUnlessBusyOrTheLoadFailed() {
        // await waits for the welcome view to go after the page has loaded, before back is tested.
        AppRun.pageFinished(screen);
        AppRun.await(() -> screen.findViewById(R.id.viewWelcome).getVisibility() == View.GONE);
        // While the loading view shows, back does nothing: no dialog and no script. String.valueOf
        // guards against no script having run yet.
        screen.showLoadingView(false, true);
        assertEquals(null, back());
        assertFalse(String.valueOf(lastScript()).contains("wapBackPressed"));
        // With the loading view hidden, back is passed to the page as a script naming
        // wapBackPressed.
        screen.hideLoadingView();
        assertEquals(null, back());
        assertTrue(lastScript().contains("\"wapBackPressed\""));

        WebView web = AppRun.webView(screen);
        // After a load error, back asks to exit instead. The right button and a back key on the
        // dialog both close it and keep the screen.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_FAILED", AppRun.loadedUrl(screen));
        AppRun.pageFinished(screen);
        Dialog dialog = back();
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(dialog.isShowing());
        dialog = back();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        // With keep-alive set, exit closes the screens but leaves the process.
        PrefsStore.getInstance().putInt(AppConstants.PREF_KEEP_ALIVE, 1);
        // back is used inline, so a missing dialog would throw here.
        back().findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
