/*
 * Tests for the screenshot tasks that natJumpPicTaskDetail opens. JTType 1 picks a gallery
 * screenshot on HighPicTaskGalleryAty, JTType 3 captures the in-app web page, and JTType 2 hands
 * the page to ChoicePicActivity. jump performs the page's call, waits for the screen, dismisses
 * the 30-minute notice and waits out the one-second tap guard. writeShot places PNG files under
 * external storage with a back-dated modification time; SubmitScreenshotsTest uses it too. taskId
 * defaults to 103, and some tests switch it to 106, a task with no URL limit and no demo picture.
 */
package com.dorsalio.app.ui.task.high;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.task.jt.PicTaskFilterActivity;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Screenshot tasks opened by natJumpPicTaskDetail (types 1, 2, 3). */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTaskTest {
    private AppRun run;
    /**
     * Filled only by completions; jump's callback drops progress events.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * JUnit makes a new instance for each test, so a test that sets 106 does not affect the
     * others.
     */
    private String taskId = "103";

    /** What the page does: natJumpPicTaskDetail on the main screen's bridge object; the task screen opens. */
    private Activity jump(int jtType) throws Exception {
        Activity main = run.launch();
        WebJsBridge bridge = AppRun.bridge(main);
        // IDJT is derived from the task id, for example 103 gives jt103; the JSONObject is passed
        // as the bridge's Object argument.
        bridge.natJumpPicTaskDetail(new JSONObject().put("IDTask", taskId).put("IDJT", "jt" + taskId).put("JTType", jtType), new JsCallback<String>() {
            @Override
            public void complete(String value) {
                answers.add(value);
            }

            @Override
            public void sendProgress(String value) {
            }
        });
        AppRun.idle();
        Activity screen = run.follow();
        // Type 1 shows rootContainer once loaded, while the web types show containerRL.
        assertTrue(AppRun.await(() -> screen.findViewById(jtType == 1 ? R.id.rootContainer : R.id.containerRL).getVisibility() == View.VISIBLE));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("请在 30 分钟内完成截图提交", ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());
        notice.findViewById(R.id.dialog_btn).performClick();
        assertFalse(notice.isShowing());
        Thread.sleep(1000); // TaskUtils.isSubmitting ignores a tap within a second of the last one, in any test
        return screen;
    }

    static File writeShot(String name, long age) throws Exception {
        // mkdirs does nothing if the folder is already there, so several shots can be written in
        // one test.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        dir.mkdirs();
        File shot = new File(dir, name);
        // The content is always a 72×128 black PNG, whatever the file name, so "notes.txt" differs
        // from a shot only by its name.
        ImageIO.write(new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB), "png", shot);
        // The age is in milliseconds; 31 minutes is 1,860,000 ms, one minute past the task's
        // limit.
        shot.setLastModified(System.currentTimeMillis() - age);
        return shot;
    }

    @Test
    public void galleryTaskPicksAScreenshotAndSubmitsIt() throws Exception {
        Activity screen = jump(1);
        assertTrue(screen instanceof HighPicTaskGalleryAty);
        assertEquals("0.60", ((TextView) screen.findViewById(R.id.rmb)).getText().toString());
        screen.findViewById(R.id.example).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        screen.onBackPressed();
        assertFalse(viewer.isShowing());

        writeShot("shot.png", 0);
        writeShot("old.png", 31 * 60 * 1000L); // older than the task's 30 minutes
        writeShot("notes.txt", 0);
        screen.findViewById(R.id.choosePic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the request intent, so it sees the same filter data the task
        // sent.
        Activity picker = Robolectric.buildActivity(PicTaskFilterActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.shotGrid);
        assertEquals(1, grid.getCount()); // the recent screenshot only
        grid.performItemClick(null, 0, 0);
        // The picker's own result code and intent are passed back as the task screen's activity
        // result.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotNull(((ImageView) screen.findViewById(R.id.shotImage)).getDrawable());

        screen.findViewById(R.id.shotSubmit).performClick();
        assertTrue(AppRun.await(() -> !answers.isEmpty()));
        JSONObject sent = run.server.received("/android/appTaskJtUpload").get(0);
        assertEquals("jt103", sent.getString("IDJT"));
        String file = sent.getJSONArray("files").getString(0);
        // The page gets result 1, with the server's base URL plus "/uploads/" and the first file
        // name it received.
        assertEquals(new JSONObject().put("result", 1).put("data", run.server.baseUrl() + "/uploads/" + file).toString(), answers.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webShotCapturesOnlyTheAllowedPageAndAFailedSubmitCanBeRetried() throws Exception {
        Activity screen = jump(3);
        // Type 3 loads the task page for id 103 into its web view.
        assertEquals(run.server.baseUrl() + "/page/task?id=103", AppRun.loadedUrl(screen));
        AppRun.webView(screen).loadUrl(run.server.baseUrl() + "/page/main");
        screen.findViewById(R.id.shotPic).performClick();
        // A shot of a page other than the task page is refused with a toast, and no submit overlay
        // is added.
        assertEquals("请按照截图要求进行截图", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.shotSubmit) == null);

        // Same path and id with an extra query parameter, and this time the shot is accepted.
        AppRun.webView(screen).loadUrl(run.server.baseUrl() + "/page/task?id=103&step=2");
        Thread.sleep(1100); // a second tap within a second is ignored
        screen.findViewById(R.id.shotPic).performClick();
        TextView overlay = screen.findViewById(R.id.shotSubmit);
        assertNotNull(((ImageView) screen.findViewById(R.id.shotImage)).getDrawable());

        // Stopping the server makes the submit fail. The overlay changes to its retry label, and
        // the page gets no answer.
        run.stop();
        overlay.performClick();
        assertTrue(AppRun.await(() -> "提交失败，重新提交".equals(overlay.getText().toString())));
        assertTrue(answers.isEmpty());
        // Back closes the overlay but keeps the task screen open.
        screen.onBackPressed(); // retake: the overlay closes
        assertFalse(overlay.isShown());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void webShotWithoutAUrlLimitOrADemoPictureTakesAnyPage() throws Exception {
        // Task 106 sets no URL limit, so a shot of /page/main is accepted.
        taskId = "106";
        Activity screen = jump(3);
        AppRun.webView(screen).loadUrl(run.server.baseUrl() + "/page/main");
        screen.findViewById(R.id.shotPic).performClick();
        assertNotNull(((ImageView) screen.findViewById(R.id.shotImage)).getDrawable());
    }

    @Test
    public void galleryTaskWithoutADemoPictureShowsThePick() throws Exception {
        taskId = "106";
        Activity screen = jump(1);
        writeShot("shot.png", 0);
        screen.findViewById(R.id.choosePic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PicTaskFilterActivity.class, pick.intent).setup().get();
        ((GridView) picker.findViewById(R.id.shotGrid)).performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotNull(((ImageView) screen.findViewById(R.id.shotImage)).getDrawable());
    }

    @Test
    public void webGalleryHandsTheTaskToChoicePicAndGivesUp() throws Exception {
        Activity screen = jump(2);
        assertEquals(run.server.baseUrl() + "/page/task?id=103", AppRun.loadedUrl(screen));
        screen.findViewById(R.id.shotPic).performClick();
        // ChoicePicActivity receives from 3 and JTNum 1 in its "data" JSON.
        JSONObject data = new JSONObject(shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("data"));
        assertEquals(3, data.getInt("from"));
        assertEquals(1, data.getInt("JTNum"));

        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(AppRun.await(() -> !answers.isEmpty()));
        assertEquals("{\"result\":0,\"data\":\"\"}", answers.get(0));
        // Giving up reports ForAppTaskType 2 to the discard endpoint and answers the page with
        // result 0.
        assertEquals("2", run.server.received("/android/appTaskDiscard").get(0).getString("ForAppTaskType"));
        assertTrue(screen.isFinishing());
    }
}
