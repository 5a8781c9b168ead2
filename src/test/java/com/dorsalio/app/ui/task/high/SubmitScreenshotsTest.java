/*
 * Tests for ChoicePicActivity, the screen that collects one screenshot per slot, plus any extra
 * text fields, and uploads them. The first test reaches it the way a JTType 2 web task does,
 * sending to appTaskGeUploadList and answering the page with result 1. The second builds it
 * directly with from 1 and two slots, sending to appTaskJtUpload. That second test checks the
 * order of validation (all slots first, then fields), the rotated copy, the Base64 OtherInfo, a
 * single upload for a double tap, and recovery after a failed upload.
 */
package com.dorsalio.app.ui.task.high;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.task.jt.PicTaskFilterActivity;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** ChoicePicActivity checks its slots and fields and uploads to the endpoint for its source. */
@RunWith(RobolectricTestRunner.class)
public class SubmitScreenshotsTest {
    private AppRun run;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Taps slot's pick button; the picker's answer (path, rotate) comes back to that slot. */
    private static void pick(Activity choice, int slot, String path, int rotate) {
        ((ViewGroup) choice.findViewById(R.id.picList)).getChildAt(slot).findViewById(R.id.picChoose).performClick();
        // The request code is the slot index, which is how the answer reaches that slot.
        ShadowActivity.IntentForResult request = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(slot, request.requestCode);
        // The answer carries the file path and a rotation in degrees, as the picker would return
        // them.
        shadowOf(choice).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("path", path).putExtra("rotate", rotate));
    }

    @Test
    public void webGalleryTaskSubmitsThePickedScreenshotAndAnswersThePage() throws Exception {
        Activity main = run.launch();
        AppRun.bridge(main).natJumpPicTaskDetail("{\"IDTask\":\"103\",\"IDJT\":\"jt103\",\"JTType\":2}", new JsCallback<String>() {
            @Override
            public void complete(String value) {
                answers.add(value);
            }

            @Override
            public void sendProgress(String value) {
            }
        });
        AppRun.idle();
        Activity task = run.follow();
        assertTrue(AppRun.await(() -> task.findViewById(R.id.containerRL).getVisibility() == View.VISIBLE));
        // A new AppRun per test does not reset this guard, so each test waits it out.
        Thread.sleep(1000); // TaskUtils.isSubmitting ignores a tap within a second of the last one
        task.findViewById(R.id.shotPic).performClick();
        ShadowActivity.IntentForResult open = shadowOf(task).getNextStartedActivityForResult();
        Activity choice = Robolectric.buildActivity(ChoicePicActivity.class, open.intent).setup().get();

        // Submitting with an empty slot only shows a toast.
        choice.findViewById(R.id.submit).performClick();
        assertEquals("请先选择所有截图！", ShadowToast.getTextOfLatestToast());
        ScreenshotTaskTest.writeShot("shot.png", 0);
        // findViewById returns the first picChoose, which belongs to the only slot here.
        choice.findViewById(R.id.picChoose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(choice).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PicTaskFilterActivity.class, pick.intent).setup().get();
        ((GridView) picker.findViewById(R.id.shotGrid)).performItemClick(null, 0, 0);
        shadowOf(choice).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        choice.findViewById(R.id.submit).performClick();
        assertTrue(AppRun.await(() -> !answers.isEmpty()));
        // Unlike the gallery task, this upload answers with result 1 and empty data.
        assertEquals("{\"result\":1,\"data\":\"\"}", answers.get(0));
        // Reached from a type 2 web task, the list endpoint is used, keyed by IDTask 103.
        JSONObject sent = run.server.received("/android/appTaskGeUploadList").get(0);
        assertEquals("103", sent.getString("IDTask"));
        assertEquals(1, sent.getJSONArray("files").length());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertTrue(choice.isFinishing());
        shadowOf(task).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(task.isFinishing());
    }

    @Test
    public void everySlotAndFieldIsCheckedAndAFailedUploadReenablesSubmit() throws Exception {
        run.launch();
        String shot = ScreenshotTaskTest.writeShot("shot.png", 0).getPath();
        // from 1 with JTNum 2 gives two slots and one required field named as in OtherInfo.
        String data = "{\"from\":1,\"IDTask\":\"999\",\"IDJT\":\"jt9\",\"JTNum\":2,\"OtherInfo\":[{\"Name\":\"昵称\"}]}";
        Activity choice = Robolectric.buildActivity(ChoicePicActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        TextView submit = choice.findViewById(R.id.submit);
        // Slot 0 gets a 90-degree rotation, which later makes the upload use a turned copy.
        pick(choice, 0, shot, 90);
        submit.performClick();
        assertEquals("请先选择所有截图！", ShadowToast.getTextOfLatestToast());

        pick(choice, 1, shot, 0);
        submit.performClick();
        TextView error = choice.findViewById(R.id.inforError);
        // Once all slots are filled, the empty field blocks the upload: an error shows and the
        // submit label does not change to its uploading text.
        assertEquals("请填写昵称", error.getText().toString());
        assertNotEquals("提交截图中，请稍后", submit.getText().toString());

        ((EditText) choice.findViewById(R.id.inforInput)).setText("小明");
        submit.performClick();
        // The second tap lands while the upload is running; the single recorded request below
        // shows it was ignored.
        submit.performClick(); // while the upload runs
        // The request reaches the server, yet the screen ends up showing the failed label, which
        // leaves submit usable again.
        assertTrue(AppRun.await(() -> "提交失败，重新提交".equals(submit.getText().toString())));
        JSONObject sent = run.server.received("/android/appTaskJtUpload").get(0);
        assertEquals("jt9", sent.getString("IDJT"));
        assertEquals(2, sent.getJSONArray("files").length());
        assertFalse(sent.getJSONArray("files").getString(0).endsWith("shot.png")); // the turned copy
        // Encrypted "1" marks OtherInfo as Base64 of a JSON array that pairs each Name with the
        // text entered.
        assertEquals("1", sent.getString("Encrypted"));
        assertEquals(new JSONArray("[{\"Name\":\"昵称\",\"Value\":\"小明\"}]").toString(),
                new String(Base64.decode(sent.getString("OtherInfo"), Base64.NO_WRAP), "UTF-8"));
        // A failed upload is also reported to the error-log endpoint, and the screen stays open.
        assertTrue(AppRun.await(() -> !run.server.received("/android/logHttpDataErr").isEmpty()));
        assertEquals(1, run.server.received("/android/appTaskJtUpload").size());
        assertFalse(choice.isFinishing());
    }
}
