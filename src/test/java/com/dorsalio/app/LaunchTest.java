package com.dorsalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.ui.home.MainActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01, J02, J03: launcher -> main screen, agreement, login, the page from the login answer. */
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
        assertEquals(run.server.baseUrl() + "/page/main?userId=10001", AppConfig.loginInfo.mainUrl);
        assertEquals(AppConfig.loginInfo.mainUrl, AppRun.loadedUrl(screen));
    }
}
