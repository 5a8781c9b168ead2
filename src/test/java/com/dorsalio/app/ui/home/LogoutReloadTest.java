/*
 * Checks how the main screen reacts to bus events 10, 15 and 1 sent through EventCenter. start
 * removes MainPresenter listeners left by earlier tests, then launches the main screen and signals
 * its page as finished. Every test therefore begins with one logged-in main screen. Tests stack a
 * SetActivity on top, send an event, check whether the screens finish and read the login requests
 * the test server recorded.
 */
package com.dorsalio.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.ui.SetActivity;

import lib.common.core.event.EventCenter;
import lib.common.core.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Log out, log in again, reload (bus events 10, 15, 1). */
@RunWith(RobolectricTestRunner.class)
public class LogoutReloadTest {
    private AppRun run;
    private Activity screen;

    @Before
    public void start() throws Exception {
        // Main screens of earlier tests in this JVM still listen on the bus.
        Field listeners = EventCenter.class.getDeclaredField("listeners");
        // Reflection reaches the private listeners list. Only MainPresenter entries are dropped,
        // so other listeners stay registered.
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EventCenter.getInstance())).removeIf(l -> l instanceof MainPresenter);
        run = new AppRun();
        screen = run.launch();
        AppRun.pageFinished(screen);
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Bodies of the login requests the server received, in order. Index 0 comes from the launch in
     * start, so a login made again after an event is index 1.
     */
    private List<JSONObject> logins() {
        return run.server.received("/android/login");
    }

    @Test
    public void logoutClearsCookiesAndUserAndLogsInAgain() {
        // A cookie set for the server's base URL lets the check after event 10 show that the
        // logout cleared it.
        CookieManager.getInstance().setCookie(run.server.baseUrl(), "sid=1");
        Activity stacked = Robolectric.buildActivity(SetActivity.class).setup().get();

        EventCenter.getInstance().sendEvent(10);
        AppRun.idle();
        assertNull(CookieManager.getInstance().getCookie(run.server.baseUrl()));
        assertTrue(stacked.isFinishing());

        // Logout logs in again with an empty userId. The server answers with user 10001, which is
        // stored, and the main screen reloads that login's main URL.
        assertTrue(AppRun.await(() -> logins().size() == 2 && AppConfig.loggedIn));
        assertEquals("", logins().get(1).optString("userId"));
        assertEquals("10001", PrefsStore.getInstance().getString("user_id_new", ""));
        assertEquals(AppConfig.loginInfo.mainUrl, AppRun.loadedUrl(screen));
    }

    @Test
    public void loginAgainKeepsTheUserAndReloadFinishesStackedScreens() {
        Activity stacked = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Event 15 logs in again with the stored user id 10001 and finishes the stacked screen.
        // Event 1 then finishes both a newly stacked screen and the main screen.
        EventCenter.getInstance().sendEvent(15);
        assertTrue(AppRun.await(() -> logins().size() == 2));
        assertEquals("10001", logins().get(1).optString("userId"));
        assertTrue(stacked.isFinishing());

        stacked = Robolectric.buildActivity(SetActivity.class).setup().get();
        EventCenter.getInstance().sendEvent(1);
        AppRun.idle();
        assertTrue(stacked.isFinishing());
        assertTrue(screen.isFinishing());
    }
}
