/*
 * Follows a tried task's notifications. The task screen posts one whose tap is routed through
 * NotificationReceiver back to PlayTaskDetailActivity; FrontService shows an ongoing foreground
 * notice while a download runs; leaving the screen removes it. The second test drives TaskNotifier
 * directly for name cutting, replacement, cancel and a FrontService started with no intent.
 * AppMonitorManager's shared instance is cleared before and after each test so no state crosses
 * tests.
 */
package com.dorsalio.app.dotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.ui.task.FrontService;
import com.dorsalio.app.ui.task.PlayTaskDetailActivity;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The notifications of a task being tried. */
@RunWith(RobolectricTestRunner.class)
public class TaskNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRun run;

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


    private static String text(Notification notification) {
        // Reads the body text the builder stored in the notification's extras.
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void triedTaskNotificationReopensTheScreenAndServiceKeepsItsOngoingNotice() throws Exception {
        Activity main = run.launch();
        WebJsBridge bridge = AppRun.bridge(main);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // the task screen posts the task notification; its tap goes through NotificationReceiver
        bridge.natJumpAppTaskDetail("{\"IDTask\":\"101\",\"ForAppTaskType\":1}", new JsCallback<String>() {
            public void complete(String result) {
            }

            public void sendProgress(String progress) {
            }
        });
        AppRun.idle();
        // The task screen is built from the very intent the main screen started, so it receives
        // the task's extras.
        PlayTaskDetailActivity screen = Robolectric.buildActivity(PlayTaskDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.await(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification task = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("正在试玩【星际小镇】赚钱", text(task));
        // The content intent is a broadcast rather than an activity start, so a tap must go
        // through a receiver.
        assertTrue(shadowOf(task.contentIntent).isBroadcast());
        Intent tap = shadowOf(task.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());
        // the host hands the tap to the receiver the manifest declares for it
        String receiver = app.getPackageManager().getReceiverInfo(tap.getComponent(), 0).name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, tap);
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayTaskDetailActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("101", reopened.getStringExtra("appId"));
        // The reopen comes from a receiver's context rather than an activity's, which Android
        // accepts only with FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // a download the page starts runs FrontService: its ongoing notice names the app
        String apk = run.server.baseUrl() + "/files/startown_101.apk";
        bridge.natAddDownloadTask("{\"appId\":\"101\",\"appName\":\"星际小镇\",\"apkUrl\":\"" + apk + "\",\"appPackage\":\"com.example.startown\"}");
        AppRun.idle();
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        FrontService front = Robolectric.buildService(FrontService.class, service).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(front).getLastForegroundNotification();
        assertEquals("正在试玩【星际小镇】赚钱", text(ongoing));
        assertNotEquals(0, ongoing.flags & Notification.FLAG_ONGOING_EVENT);
        bridge.natTaskStop("{\"appId\":\"101\",\"apkUrl\":\"" + apk + "\"}");
        AppRun.idle();
        // natTaskStop must stop the same service the download started.
        assertEquals(FrontService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // leaving the task screen takes the task notification away
        screen.exitApp();
        // The task's channel id is the decimal string of the task id's hashCode, so each task has
        // its own channel.
        assertTrue(shadowOf(manager).isChannelDeleted("101".hashCode() + ""));
    }

    @Test
    public void longNamesAreCutAndANamelessServiceStillShowsItsNotice() {
        run.launch();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notifier is enabled directly because no task screen is running to do it.
        TaskNotifier.getInstance().setEnabled(true);
        TaskNotifier.getInstance().show("202", "超级长的应用名字", null);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The eight-character name keeps its first five characters, followed by "...".
        assertEquals("正在试玩【超级长的应...】赚钱", text(posted.get(posted.size() - 1)));
        // another app's notice takes the first one's place; cancel takes the one shown, not one never posted
        TaskNotifier.getInstance().show("303", "另一个应用", null);
        assertTrue(shadowOf(manager).isChannelDeleted("202".hashCode() + ""));
        // Going by the expectations, a show() with an empty name posts nothing, so cancel() still
        // removes the channel of "303", the last notice actually shown.
        TaskNotifier.getInstance().show("404", "", null);
        TaskNotifier.getInstance().cancel();
        assertTrue(shadowOf(manager).isChannelDeleted("303".hashCode() + ""));

        // Built without an intent, the service falls back to a generic text with no bracketed
        // name.
        FrontService front = Robolectric.buildService(FrontService.class).create().startCommand(0, 1).get();
        assertEquals("正在试玩应用赚钱", text(shadowOf(front).getLastForegroundNotification()));
    }
}
