/*
 * Checks the app-trial task screen PlayTaskDetailActivity, from the page's natJumpAppTaskDetail to
 * the reward or the give-up, against the test server. open launches the main screen once per test,
 * calls the bridge with a task id and builds the started screen from its intent. Its callback
 * keeps the page's final result and last progress in pageResult and pageEvent. install registers
 * the trial package with a launcher screen in the shadow package manager. AppMonitorManager is a
 * singleton, so it is cleared before and after each test to keep monitored tasks from carrying
 * over between tests.
 */
package com.dorsalio.app.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.dotask.AppMonitorManager;
import com.dorsalio.app.model.AppMonitorModel;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;
import com.dorsalio.app.utils.TaskUtils;

import lib.common.core.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;


/** The app-trial task screen, from the page's jump to the reward or the give-up. */
@RunWith(RobolectricTestRunner.class)
public class PlayTaskTest {
    /**
     * Package that install registers and that the usage stats report play time for.
     */
    private static final String PKG = "com.example.startown";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRun run;
    private Activity main;
    /**
     * Final result and last progress the page received through the JsCallback in open; null until
     * sent.
     */
    private String pageResult;
    private String pageEvent;

    @Before
    public void start() throws Exception {
        AppMonitorManager.getInstance().clear();
        run = new AppRun();
    }

    @After
    public void stop() {
        AppMonitorManager.getInstance().clear();
        run.stop();
    }

    /** Main screen, then the page's natJumpAppTaskDetail; the task screen started from its intent. */
    private ActivityController<PlayTaskDetailActivity> open(String taskId) throws Exception {
        // The main screen is launched once and kept, so a second open in the same test uses the
        // same bridge.
        if (main == null) {
            main = run.launch();
            AppRun.pageFinished(main);
        }
        WebJsBridge bridge = AppRun.bridge(main);
        // The status bar colour sent with the task id is checked later on the task screen.
        bridge.natJumpAppTaskDetail("{\"IDTask\":\"" + taskId + "\",\"ForAppTaskType\":1,\"statusBarColor\":\"#123456\"}", new JsCallback<String>() {
            public void complete(String result) {
                pageResult = result;
            }

            public void sendProgress(String progress) {
                pageEvent = progress;
            }
        });
        AppRun.idle();
        // The bridge has the main screen start the task screen. Its intent is taken and the screen
        // is built from it. It is returned as a controller, so tests can drive its lifecycle.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayTaskDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PlayTaskDetailActivity.class, next).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The host installs the package, with a launcher screen. */
    private void install() {
        // Registers the package and a launcher activity with a MAIN and LAUNCHER filter, so the
        // app counts as installed and can be opened.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void trialDownloadsInstallsOpensCountsPlayTimeAndRewards() throws Exception {
        ActivityController<PlayTaskDetailActivity> controller = open("101");
        PlayTaskDetailActivity screen = controller.get();
        TextView button = screen.findViewById(R.id.downStatus);
        // The detail loads from the server: the button shows its download label, and the name and
        // reward 1.50 appear. The install guide bitmap is awaited before the download starts.
        assertTrue(AppRun.await(() -> "下载".equals(button.getText().toString())));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sc).getVisibility());
        assertEquals("试玩应用：星际小镇", text(screen, R.id.name));
        assertEquals(Color.parseColor("#123456"), screen.getWindow().getStatusBarColor()); // the page's colour
        assertEquals("1.50", text(screen, R.id.rmb));
        assertTrue(AppRun.await(() -> TaskUtils.getInstallGuideBitmap() != null));

        // download: progress, then the install guide, whose button opens the installer
        button.performClick();
        // The guide dialog is awaited, and the progress bar already reads 100 when it shows.
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.downProgress)).getProgress());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        AppRun.idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer intent carries the apk MIME type, and the button switches to its
        // installing label.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("安装中", button.getText().toString());

        // installed: back on the screen the button opens the app; play time is counted
        install();
        // The lifecycle round trip brings the screen back to the front, where it finds the package
        // installed and switches the button to open the app.
        controller.pause().stop().restart().start().resume();
        AppRun.idle();
        assertEquals("试玩应用", button.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.openTip).getVisibility());
        button.performClick();
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The screen is stopped while the trial app runs. Usage stats then report 200,000 ms,
        // which is 200 s, in the foreground for the package.
        controller.pause().stop();
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(PKG)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setTotalTimeInForeground(200_000).build());
        Thread.sleep(2500); // the monitor ticks while the main thread is busy: the finish goes once
        // The finish reaches the page as event 1 with empty data and the server as an appTaskDone
        // for task 101. By then four appTaskStep reports have been posted.
        assertTrue(AppRun.await(() -> pageEvent != null));
        assertEquals("101", run.server.received("/android/appTaskDone").get(0).getString("IDTask"));
        assertEquals("{\"event\":1,\"data\":\"\"}", pageEvent);
        assertEquals(4, run.server.received("/android/appTaskStep").size());

        // back from the app: the reward dialog, whose button closes the screen
        controller.restart().start().resume();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals("1.50", ((TextView) reward.findViewById(R.id.dialog_rmb)).getText().toString());
        reward.findViewById(R.id.dialog_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, run.server.received("/android/appTaskDone").size());
    }

    @Test
    public void aScreenGoneWithoutExitAppHearsNoMoreDownloadsAndARestartedMonitorTicksInOneThread() throws Exception {
        ActivityController<PlayTaskDetailActivity> gone = open("101");
        assertTrue(AppRun.await(() -> "下载".equals(text(gone.get(), R.id.downStatus))));
        // The first screen is destroyed without exitApp, and a second screen for the same task
        // then downloads. Exactly one step 1 report shows that the destroyed screen did not report
        // the download too.
        gone.pause().stop().destroy();
        PlayTaskDetailActivity screen = open("101").get();
        assertTrue(AppRun.await(() -> "下载".equals(text(screen, R.id.downStatus))));
        screen.findViewById(R.id.downStatus).performClick();
        assertTrue(AppRun.await(() -> run.server.received("/android/appTaskStep").size() >= 2));
        AppRun.idle();
        assertEquals(1, run.server.received("/android/appTaskStep").stream().filter(s -> "1".equals(s.optString("Step"))).count());
        screen.exitApp();

        // A model needing 600 seconds is started, stopped and started again. After about 3.5 s at
        // most 4 seconds are counted, where two ticking threads would count about 7.
        AppMonitorModel model = new AppMonitorModel();
        model.appId = "101";
        model.packageName = PKG;
        model.taskType = 1;
        model.mustPlayTime = 600;
        AppMonitorManager.getInstance().init();
        AppMonitorManager.getInstance().start(model);
        AppMonitorManager.getInstance().stopThread();
        AppMonitorManager.getInstance().start(model);
        Thread.sleep(3500);
        assertTrue(model.alreadyPlayTime <= 4);
    }

    @Test
    public void givingUpPostsTheDiscardAndTellsThePage() throws Exception {
        PlayTaskDetailActivity screen = open("101").get();
        assertTrue(AppRun.await(() -> "下载".equals(text(screen, R.id.downStatus))));
        // Back asks to give up. The left button posts appTaskDiscard for 101, the screen finishes
        // and the page gets result 0 with empty data.
        screen.onBackPressed();
        Dialog discard = ShadowDialog.getLatestDialog();
        discard.findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(AppRun.await(screen::isFinishing));
        assertEquals("101", run.server.received("/android/appTaskDiscard").get(0).getString("IDTask"));
        assertEquals("{\"result\":0,\"data\":\"\"}", pageResult);
    }

    @Test
    public void autoDownloadUnfinishedReturnAndFailedRequests() throws Exception {
        // on wifi with the auto-download setting on, the screen starts the download itself
        PrefsStore.getInstance().putBoolean("wifiAutoDown", true);
        ActivityController<PlayTaskDetailActivity> controller = open("101");
        // (steps reported: 1 download started, 2 downloaded)
        assertTrue(AppRun.await(() -> run.server.received("/android/appTaskStep").size() == 2));

        // back before the play time is reached: a toast, no reward
        install();
        // The first round trip sees the install. The click opens the app, and the second round
        // trip returns before the play time is reached, so a toast asks the user to continue and
        // no appTaskDone is posted.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.downStatus).performClick();
        controller.pause().stop().restart().start().resume();
        assertEquals("任务正在进行中，请点击“试玩应用”继续完成！", ShadowToast.getTextOfLatestToast());
        assertTrue(run.server.received("/android/appTaskDone").isEmpty());
        assertFalse(controller.get().isFinishing());
        // exitApp closes this task screen before the next task is opened.
        controller.get().exitApp();

        // a task the server refuses: the detail stays hidden, and a refused give-up keeps the screen
        PlayTaskDetailActivity refused = open("199").get();
        assertTrue(AppRun.await(() -> run.server.received("/android/appTaskDetail").size() == 2));
        // idle lets the screen handle the refused detail before its visibility is read.
        AppRun.idle();
        assertEquals(View.INVISIBLE, refused.findViewById(R.id.sc).getVisibility());
        refused.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(AppRun.await(() -> !run.server.received("/android/appTaskDiscard").isEmpty()));
        // idle lets the screen handle the refused discard before isFinishing is checked.
        AppRun.idle();
        assertFalse(refused.isFinishing());
        refused.exitApp();
    }
}
