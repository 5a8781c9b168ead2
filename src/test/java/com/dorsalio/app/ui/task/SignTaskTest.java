/*
 * Robolectric tests that drive the sign-in task screen end to end. A page call on the main
 * screen's bridge opens SignTaskInforActivity, and the test then plays the host's part: the
 * installer, the package manager, usage stats and the backend. It checks what the screen shows,
 * what it sends to the server and what it answers the page. Each test gets a fresh AppRun in start
 * and ends it in stop. The answers list collects every string the page callback receives, results
 * and progress events alike. The static helpers open, text, installIntent, install, played and
 * callback are also used by the market and screenshot tests, so changing them changes those tests
 * too.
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
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import server.BackendServer;

/** The sign-in task, opened by the page's natJumpAppTaskDetail with type 2. */
@RunWith(RobolectricTestRunner.class)
public class SignTaskTest {
    private AppRun run;
    /**
     * Filled by the page callback and read by AppRun.await polls; a copy-on-write list lets a poll
     * read it while a callback adds to it.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Each test builds its own AppRun, whose server records the requests asserted below.
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void signTaskRunsFromPageJumpToFinishDialog() throws Exception {
        // Task 102 with ForAppTaskType 2; open asserts that the jump lands on
        // SignTaskInforActivity and returns only once rootContainer is visible, so the detail has
        // already loaded here.
        ActivityController<? extends Activity> screen = open(run, "natJumpAppTaskDetail",
                "{\"IDTask\":\"102\",\"ForAppTaskType\":2}", answers::add, SignTaskInforActivity.class);
        Activity sign = screen.get();
        assertEquals("0.80", text(sign, R.id.rmb));
        ViewGroup list = sign.findViewById(R.id.signList);
        assertEquals(4, list.getChildCount()); // current entry is the 3rd: rows from the 2nd on
        sign.findViewById(R.id.expandRL).performClick();
        // Expanding shows the one hidden row, so 4 becomes 5 and child 0 is now the earliest
        // entry, whose state is checked next.
        assertEquals(5, list.getChildCount());
        assertEquals("已签到", ((TextView) list.getChildAt(0).findViewById(R.id.signState)).getText());

        // The package is not installed yet, so this tap starts a download; the test polls for an
        // installer intent instead of waiting a fixed time.
        sign.findViewById(R.id.downStatus).performClick();
        assertTrue(AppRun.await(() -> installIntent() != null));
        // Stopping, installing and resuming mimics the user going to the installer and coming
        // back; the label check below expects the screen to notice the new package after resume.
        screen.pause().stop();
        install("com.example.dailybook");
        screen.restart().start().resume();
        // Runs main-looper work queued by the resume before the label is read.
        AppRun.idle();
        assertEquals("签到应用", text(sign, R.id.downStatus));

        sign.findViewById(R.id.downStatus).performClick();
        // With the package present, the same button now launches it.
        assertEquals("com.example.dailybook", shadowOf(sign).getNextStartedActivity().getPackage());
        screen.pause().stop();
        screen.restart().start().resume(); // back before the time is played
        assertTrue(ShadowToast.showedToast("任务正在进行中，请点击“签到应用”继续完成！"));
        sign.findViewById(R.id.downStatus).performClick();
        screen.pause().stop();
        // Foreground time is reported only while the screen is stopped, which is the state in
        // which the task is checked for completion here.
        played("com.example.dailybook");
        assertTrue(AppRun.await(() -> answers.contains("{\"event\":1,\"data\":\"\"}"))); // done, the page is told
        // The done report carries the same ForAppTaskType 2 that the page's jump used.
        assertEquals("2", run.server.received("/android/appTaskDone").get(0).getString("ForAppTaskType"));
        screen.restart().start().resume();
        // After resume the finish dialog shows the same amount as the rmb field at the start, and
        // its button closes the screen.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("0.80", ((TextView) done.findViewById(R.id.dialog_rmb)).getText().toString());
        done.findViewById(R.id.dialog_btn).performClick();
        assertTrue(sign.isFinishing());
    }

    @Test
    public void giveUpAsksFirstThenDiscardsAndAnswersThePage() throws Exception {
        Activity sign = open(run, "natJumpAppTaskDetail", "{\"IDTask\":\"102\",\"ForAppTaskType\":2}",
                answers::add, SignTaskInforActivity.class).get();
        // Back does not leave at once; it shows a dialog whose right button keeps the task
        // running.
        sign.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick(); // go on
        assertFalse(sign.isFinishing());
        // The title's left button leads to the same dialog, and its left button gives the task up.
        sign.findViewById(R.id.titleLeft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        // Polled rather than asserted at once, so the check does not depend on the close happening
        // inside the click.
        assertTrue(AppRun.await(sign::isFinishing));
        assertEquals("102", run.server.received("/android/appTaskDiscard").get(0).getString("IDTask"));
        // Result 0 with empty data is the page's answer for a discarded task; it is the first
        // entry because no progress event came before it.
        assertEquals("{\"result\":0,\"data\":\"\"}", answers.get(0));
    }

    @Test
    public void failedDetailRequestAndFailedDownloadCanBeRetried() throws Exception {
        Activity main = run.launch();
        int port;
        // Binding port 0 and closing at once yields a free port with no listener, so the detail
        // request fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ApiConfig.baseUrl = "http://127.0.0.1:" + port;
        AppRun.bridge(main).natJumpAppTaskDetail("{\"IDTask\":\"102\",\"ForAppTaskType\":2}", callback(answers::add));
        AppRun.idle();
        // Built by hand from the started intent, because open would wait for a rootContainer that
        // stays hidden after a failed detail.
        Activity sign = Robolectric.buildActivity(SignTaskInforActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.rootContainer).getVisibility());
        // A backend on the same port makes the retry button in the error dialog succeed.
        BackendServer again = new BackendServer(port).start();
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
            assertTrue(AppRun.await(() -> sign.findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE));
            // a download that fails leaves the button ready to try again
            again.stop();
            // With the backend stopped again, the download fails and the button must become
            // clickable once more.
            sign.findViewById(R.id.downStatus).performClick();
            assertTrue(AppRun.await(() -> ShadowToast.showedToast("下载失败，请检查网络后重试")));
            assertTrue(AppRun.await(() -> sign.findViewById(R.id.downStatus).isClickable()));
        } finally {
            // Runs even if an assertion fails first, so the port is always released.
            again.stop();
        }
    }

    @Test
    public void aJumpWithoutTheTaskTypeClosesTheScreen() {
        run.launch();
        // The intent carries only appId and no task type; create alone already leaves the screen
        // finishing.
        assertTrue(Robolectric.buildActivity(SignTaskInforActivity.class, new Intent().putExtra("appId", "102")).create().get().isFinishing());
    }

    /** Launches the app and has the page call the bridge method; the task screen it opens is set up and loaded. */
    public static <T extends Activity> ActivityController<T> open(AppRun run, String method, String data,
            Consumer<String> answers, Class<T> type) throws Exception {
        Activity main = run.launch();
        // The bridge method is found by name with (Object, JsCallback) parameters, so one helper
        // serves natJumpAppTaskDetail and natJumpPicTaskDetail; a wrong name throws
        // NoSuchMethodException.
        WebJsBridge.class.getMethod(method, Object.class, JsCallback.class).invoke(AppRun.bridge(main), data, callback(answers));
        AppRun.idle();
        // Takes the intent off the started queue, so a later call will not see it again.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the create, start and resume steps; the await below then waits for the loaded
        // content.
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        assertTrue(AppRun.await(() -> screen.get().findViewById(R.id.rootContainer).getVisibility() == View.VISIBLE));
        return screen;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The installer intent the app started, if any (other started screens are passed over). */
    public static Intent installIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes an intent from the queue, so screens started before the installer
        // intent are consumed and lost. A second call returns null unless another installer intent
        // was started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The APK MIME type marks the installer request.
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                return i;
            }
        }
        return null;
    }

    /** The host installs a package with a launcher screen. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registered with an install time of now, as a freshly installed package.
        info.firstInstallTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A launcher activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so a launch-intent
        // lookup for the package finds it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The host's usage stats: the package was in front for 61 s. */
    public static void played(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // One entry spanning the last second, with 61000 ms in foreground, added under
        // INTERVAL_BEST.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setTotalTimeInForeground(61000).build());
    }

    /** A page callback: results as they are, progress events too. */
    public static JsCallback<String> callback(Consumer<String> answers) {
        // complete and sendProgress feed the same consumer, so the list holds results and events
        // in arrival order.
        return new JsCallback<String>() {
            @Override
            public void complete(String result) {
                answers.accept(result);
            }

            @Override
            public void sendProgress(String progress) {
                answers.accept(progress);
            }
        };
    }

}
