/*
 * Tests for the market tasks that natJumpPicTaskDetail opens: the comment task on
 * PlatformCommentJTAty and the download task on PlatformDownJTAty. The screens are opened with
 * SignTaskTest.open, and installs and usage are simulated with that class's install and played
 * helpers. The checks cover copying text to the clipboard before start is allowed, the market
 * detail intent, step reports to the server, the uninstall request for a package installed
 * earlier, back handling and giving up. They also confirm that a jump without a task type closes
 * the screens, and that an install broadcast arriving before the detail loads leaves the screen
 * open.
 */
package com.dorsalio.app.ui.task.high;

import static com.dorsalio.app.ui.task.SignTaskTest.install;
import static com.dorsalio.app.ui.task.SignTaskTest.installIntent;
import static com.dorsalio.app.ui.task.SignTaskTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.model.tagChoicePicModel;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.task.SignTaskTest;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The market tasks, opened by the page's natJumpPicTaskDetail (JTType 5 comment, 4 download). */
@RunWith(RobolectricTestRunner.class)
public class MarketTaskTest {
    /**
     * Task 104 with job jt104 and JTType 5, shared by the comment tests.
     */
    private static final String COMMENT = "{\"IDTask\":\"104\",\"IDJT\":\"jt104\",\"JTType\":5}";
    private AppRun run;
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void commentTaskRunsFromPageJumpToScreenshotChoice() throws Exception {
        ActivityController<PlatformCommentJTAty> screen = open(run, "natJumpPicTaskDetail", COMMENT, answers::add, PlatformCommentJTAty.class);
        Activity task = screen.get();
        // Every task screen opens with a notice dialog, which is dismissed before anything else is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick(); // the notice
        View start = task.findViewById(R.id.taskStart);
        // Start stays disabled until the comment text has been copied.
        assertFalse(start.isClickable());
        task.findViewById(R.id.copyComments).performClick();
        assertEquals("界面清爽，用起来很顺手，推荐！", clip());
        assertTrue(start.isClickable());

        // The market package is missing, so start downloads it; after install and resume the
        // screen opens the market's details page for com.example.dailybook inside
        // com.example.market.
        start.performClick(); // the market app is downloaded and installed
        assertTrue(AppRun.await(() -> installIntent() != null));
        screen.pause().stop();
        install("com.example.market");
        screen.restart().start().resume();
        AppRun.idle();
        Intent detail = shadowOf(task).getNextStartedActivity();
        assertEquals("market://details?id=com.example.dailybook", detail.getDataString());
        assertEquals("com.example.market", detail.getPackage());

        screen.pause().stop();
        // Foreground time for the market completes the task while the screen is stopped, and the
        // page receives event 1.
        SignTaskTest.played("com.example.market");
        assertTrue(AppRun.await(() -> answers.contains("{\"event\":1,\"data\":\"\"}")));
        screen.restart().start().resume();
        task.findViewById(R.id.choicePic).performClick();
        // The screenshot choice opens ChoicePicActivity for a result, with the job passed as Gson
        // JSON in the "data" extra.
        ShadowActivity.IntentForResult choose = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(ChoicePicActivity.class.getName(), choose.intent.getComponent().getClassName());
        tagChoicePicModel model = new Gson().fromJson(choose.intent.getStringExtra("data"), tagChoicePicModel.class);
        assertEquals("jt104", model.IDJT);
        // A RESULT_OK with no data is enough to close the task screen.
        shadowOf(task).receiveResult(choose.intent, Activity.RESULT_OK, null); // screenshots submitted
        assertTrue(task.isFinishing());
    }

    @Test
    public void downloadTaskWantsAnOldInstallRemovedThenOpensTheMarket() throws Exception {
        install("com.example.market");
        // Because the searched app is already on the device, start first asks for it to be
        // removed.
        install("com.example.dailybook"); // installed before, not through this task
        Activity task = open(run, "natJumpPicTaskDetail", "{\"IDTask\":\"105\",\"IDJT\":\"jt105\",\"JTType\":4}",
                answers::add, PlatformDownJTAty.class).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        task.findViewById(R.id.copyKeywords).performClick();
        assertEquals("每日记账", clip());

        task.findViewById(R.id.taskStart).performClick();
        // The right button starts ACTION_DELETE for the package. The test then deletes it from the
        // shadow package manager, as the uninstaller would.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick(); // uninstall now
        Intent uninstall = shadowOf(task).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.dailybook", uninstall.getDataString());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.dailybook");

        task.findViewById(R.id.taskStart).performClick();
        assertEquals("com.example.market", shadowOf(task).getNextStartedActivity().getPackage());
        // With the app gone, start opens the market and the server gets a step 4 report, found by
        // searching the recorded request list as text.
        assertTrue(AppRun.await(() -> run.server.received("/android/appTaskStep").toString().contains("\"Step\":\"4\"")));

        // the searched app installed from the market: the system reports it, and going on opens the market again
        install("com.example.dailybook");
        // The PACKAGE_ADDED broadcast moves the reported step to 3, and start still opens the
        // market.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dailybook")));
        assertTrue(AppRun.await(() -> run.server.received("/android/appTaskStep").toString().contains("\"Step\":\"3\"")));
        task.findViewById(R.id.taskStart).performClick();
        assertEquals("com.example.market", shadowOf(task).getNextStartedActivity().getPackage());
    }

    @Test
    public void backClosesTheExampleFirstThenGivingUpDiscards() throws Exception {
        Activity task = open(run, "natJumpPicTaskDetail", COMMENT, answers::add, PlatformCommentJTAty.class).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        task.findViewById(R.id.example).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The first back only closes the example viewer. The latest dialog is still the viewer,
        // which shows that no give-up dialog was opened.
        task.onBackPressed();
        assertFalse(viewer.isShowing());
        assertEquals(viewer, ShadowDialog.getLatestDialog());

        // The second back opens the give-up dialog, whose left button discards task 104.
        task.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(AppRun.await(task::isFinishing));
        assertEquals("104", run.server.received("/android/appTaskDiscard").get(0).getString("IDTask"));
        assertEquals("{\"result\":0,\"data\":\"\"}", answers.get(0));
    }

    @Test
    public void aJumpWithoutTheTaskTypeClosesTheScreens() {
        run.launch();
        // One intent is reused for both screens; without a task type each one finishes in create.
        Intent jump = new Intent().putExtra("appId", "104");
        assertTrue(Robolectric.buildActivity(PlatformCommentJTAty.class, jump).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PlatformDownJTAty.class, jump).create().get().isFinishing());
    }

    @Test
    public void anInstallBeforeTheTaskDetailIsPassedOver() throws Exception {
        Activity main = run.launch();
        AppRun.bridge(main).natJumpPicTaskDetail(COMMENT, SignTaskTest.callback(answers::add));
        AppRun.idle();
        // Stopping the run before the screen is built keeps the detail from loading.
        run.stop(); // the detail does not come
        ActivityController<PlatformCommentJTAty> task = Robolectric.buildActivity(PlatformCommentJTAty.class, shadowOf(main).getNextStartedActivity()).setup();
        install("com.example.market");
        // A market install reported now, before any detail, must not move the task on or close the
        // screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.market")));
        AppRun.idle();
        assertFalse(task.get().isFinishing());
        // Torn down explicitly, since this test built the controller itself.
        task.pause().stop().destroy();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; getPrimaryClip returns null when nothing was
        // copied, so this throws in that case.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
