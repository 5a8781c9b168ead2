/*
 * Tests share a card from the page through natShareSysQQ for type 2 or onShare for other types.
 * They check the JSON answer keyed by share_id and type, the intent sent to the target app, and
 * the shareSucc reports the test server received. share waits until either an answer or a started
 * activity shows up. back consumes that activity, checks that no answer came yet, waits, then
 * resumes the screen to stand for the user's return. Link shares of types 1 and 2 answer at once,
 * while image shares of types 3, 4 and 10 answer only on return.
 */
package com.dorsalio.app.ui.webview;

import static com.dorsalio.app.AppRun.bridge;
import static com.dorsalio.app.ui.webview.AppInfoBridgeTest.install;
import static com.dorsalio.app.ui.webview.AppInfoBridgeTest.resume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.ui.webview.AppInfoBridgeTest.Answer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Shares from the page to QQ, Qzone and WeChat; the page gets the result, success is reported. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A data-URI image used as shareImg; the other image source is a file on the test server.
     */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
    private AppRun run;
    private Activity screen;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        screen = run.launch();
    }

    @After
    public void stop() {
        run.stop();
    }

    private Answer share(int type, String image) throws Exception {
        Answer answer = new Answer();
        // share_id becomes "s" plus the type, which result expects back as shareId.
        String data = "{\"type\":" + type + ",\"share_id\":\"s" + type + "\",\"title\":\"t\",\"content\":\"c\",\"shareUri\":\"https://example.com\",\"shareImg\":\"" + image + "\"}";
        if (type == 2) {
            bridge(screen).natShareSysQQ(data, answer);
        } else {
            bridge(screen).onShare(data, answer);
        }
        // The await result is ignored; if neither an answer nor an activity came, the later checks
        // fail instead.
        AppRun.await(() -> !answer.got.isEmpty() || shadowOf(screen).peekNextStartedActivity() != null);
        return answer;
    }

    /** The share app opened; the user comes back after ms. */
    private Intent back(Answer answer, long ms) throws InterruptedException {
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertTrue(answer.got.isEmpty());
        // ms is how long the user stays away: the Qzone share at 3100 ms answers 1, while QQ and
        // WeChat at 0 ms answer 0, so the time away decides the result.
        Thread.sleep(ms);
        resume(screen);
        return sent;
    }

    private static String result(int type, int result) {
        // The exact answer text, key order included, since the tests compare strings.
        return "{\"shareId\":\"s" + type + "\",\"shareType\":" + type + ",\"result\":" + result + "}";
    }

    @Test
    public void qqAndQzoneSharesAnswerThePageAndReportSuccess() throws Exception {
        assertEquals(result(1, 1), share(1, "https://example.com/a.png").last());
        assertEquals(result(2, 1), share(2, "https://example.com/a.png").last());
        // Both successes reach /android/shareSucc, in order, with s1 first.
        assertTrue(AppRun.await(() -> run.server.received("/android/shareSucc").size() == 2));
        assertEquals("s1", run.server.received("/android/shareSucc").get(0).getString("shareId"));
    }

    @Test
    public void imageSharesGoToTheAppsThroughTheirIntents() throws Exception {
        // Without the apps installed, types 4 and 11 each answer 0 and show an install-first
        // toast.
        assertEquals(result(4, 0), share(4, PNG).last());
        assertEquals("请先安装QQ空间", ShadowToast.getTextOfLatestToast());
        assertEquals(result(11, 0), share(11, PNG).last());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        install("com.qzone");
        install("com.tencent.mm");
        // The shares below send the image as a Uri in EXTRA_STREAM; external storage is mounted
        // before them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Answer qq = share(3, run.server.baseUrl() + "/files/share.png");
        Intent sent = back(qq, 0);
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        assertEquals(result(3, 0), qq.last());

        Answer qzone = share(4, PNG);
        sent = back(qzone, 3100);
        assertEquals("com.qzone", sent.getComponent().getPackageName());
        assertEquals("c", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(result(4, 1), qzone.last());

        Answer wechat = share(10, PNG);
        sent = back(wechat, 0);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        assertEquals(result(10, 0), wechat.last());
        // Only the Qzone share ended with result 1, so exactly one shareSucc arrives, for s4.
        assertTrue(AppRun.await(() -> run.server.received("/android/shareSucc").size() == 1));
        assertEquals("s4", run.server.received("/android/shareSucc").get(0).getString("shareId"));
    }
}
