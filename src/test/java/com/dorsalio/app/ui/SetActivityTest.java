/*
 * Checks the settings screen that the main page opens through natJumpSet, driven under Robolectric
 * through the shared AppRun harness. Each test gets a fresh AppRun in start and stops it in stop.
 * openSettings launches the main screen, calls the bridge, drains the looper and follows to the
 * screen that was started. The tests then click rows and check several results: the PrefsStore
 * flags, the cache size label, the files in the app directory and the URLs loaded in screens
 * opened from the settings screen.
 */
package com.dorsalio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;
import com.fc.tjlib.apploader.AppLoader;

import lib.common.core.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The page's natJumpSet opens the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    private AppRun run;

    @Before
    public void start() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }


    /**
     * Writes size zero bytes to file, creating its parent folders first so nested paths such as
     * cache/b.tmp can be written. The result of mkdirs is not checked, because the folder may
     * already exist from an earlier call.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * The bridge call only asks for the start, so idle drains the looper before follow picks up
     * the started screen. data is parsed as JSON, so it must be an object text, at least {}.
     */
    private Activity openSettings(String data) throws Exception {
        Activity main = run.launch();
        AppRun.bridge(main).natJumpSet(new JSONObject(data));
        AppRun.idle();
        return run.follow();
    }

    @Test
    public void switchesCacheAndPageRows() throws Exception {
        // Two 1024-byte files, one at the top of the app directory and one in its cache folder,
        // add up to 2048 bytes, which the label shows as 2.00KB.
        String dir = AppLoader.getAppDir();
        write(new File(dir, "a.apk"), 1024);
        write(new File(dir, "cache/b.tmp"), 1024);
        Activity set = openSettings("{\"pages\":[{\"title\":\"关于我们\",\"url\":\"/page/about\"}]}");
        assertTrue(set instanceof SetActivity);
        TextView cache = set.findViewById(R.id.cache);
        assertEquals("2.00KB", cache.getText().toString());

        // Clicks the two plain toggle rows once each; the end of the test checks that nonWifiDown
        // and deleteApk are then stored as false.
        set.findViewById(R.id.set_down_rl).performClick();
        set.findViewById(R.id.set_apk_rl).performClick();
        // The first click turns wifiAutoDown on with no prompt. The second asks in a dialog, whose
        // left button turns it off. Each getBoolean default is the opposite of the expected value,
        // so a check passes only if the flag was written.
        set.findViewById(R.id.set_autodown_rl).performClick();
        assertTrue(PrefsStore.getInstance().getBoolean("wifiAutoDown", false));
        set.findViewById(R.id.set_autodown_rl).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_btn_left).performClick();
        assertFalse(PrefsStore.getInstance().getBoolean("wifiAutoDown", true));

        // The statement row clears the cache: the label drops to 0B and the apk written above is
        // gone.
        set.findViewById(R.id.set_statement_rl).performClick();
        assertEquals("0B", cache.getText().toString());
        assertFalse(new File(AppLoader.getAppDir(), "a.apk").exists());

        // One entry in pages gives one row, and clicking it loads the entry's url resolved against
        // the test server's base URL.
        ViewGroup pages = set.findViewById(R.id.llPageList);
        assertEquals(1, pages.getChildCount());
        pages.getChildAt(0).performClick();
        // follow works from run.current, so it is pointed back at the settings screen to follow
        // the start made from it.
        run.current = set;
        Activity web = run.follow();
        assertEquals(run.server.baseUrl() + "/page/about", AppRun.loadedUrl(web));

        TextView protocol = set.findViewById(R.id.userProtocol);
        // links[1] is the second clickable span in the protocol text; it opens the privacy policy
        // page.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        links[1].onClick(protocol);
        run.current = set;
        assertEquals(run.server.baseUrl() + "/page/privacyPolicy", AppRun.loadedUrl(run.follow()));

        // The flags are read only after back has finished the screen.
        set.onBackPressed();
        assertTrue(set.isFinishing());
        assertFalse(PrefsStore.getInstance().getBoolean("nonWifiDown", true));
        assertFalse(PrefsStore.getInstance().getBoolean("deleteApk", true));
    }

    @Test
    public void declinedTurnOffKeepsWifiAutoDownAndNoPagesNoRows() throws Exception {
        // Starting with wifiAutoDown on and an empty JSON object gives no page rows. The right
        // dialog button declines turning the flag off, so the icon keeps the checked drawable and
        // the flag stays true.
        PrefsStore.getInstance().putBoolean("wifiAutoDown", true);
        Activity set = openSettings("{}");
        assertEquals(0, ((ViewGroup) set.findViewById(R.id.llPageList)).getChildCount());
        set.findViewById(R.id.set_autodown_rl).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(ask.isShowing());
        ImageView icon = set.findViewById(R.id.set_autodown_img);
        assertEquals(R.drawable.setting_check_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        set.findViewById(R.id.titleLeft).performClick();
        assertTrue(set.isFinishing());
        assertTrue(PrefsStore.getInstance().getBoolean("wifiAutoDown", false));
        // nonWifiDown reads true here though its row was never clicked, with a default of false.
        assertTrue(PrefsStore.getInstance().getBoolean("nonWifiDown", false));
    }
}
