/*
 * Drives the whole app under Robolectric the way a device would. The constructor starts a
 * BackendServer on a port the system picks and points the static ApiConfig.baseUrl at it, so every
 * app request reaches it. launch() grants permissions, reports wifi, builds TestActivity, follows
 * the activity it starts, accepts the agreement dialog and waits for the web view's first URL. The
 * `current` field holds the screen in front, and follow() moves it forward. The static helpers
 * advance the main looper, search view trees and reach DWebView's registered script objects.
 * Callers must call stop() to close the server.
 */
package com.dorsalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.ui.TestActivity;
import com.dorsalio.app.ui.webview.dsbridge.DWebView;
import com.dorsalio.app.ui.webview.jsbridge.WebJsBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Runs the app as its host would: the backend stand-in on a free port, the launcher activity, the
 * activities it starts, the agreement accepted, the storage permission granted.
 */
public class AppRun {
    public final BackendServer server;
    public Activity current;

    public AppRun() throws Exception {
        // Port 0 lets the system choose a free port. baseUrl must be set here, before any activity
        // is built, because requests read it when they are made.
        server = new BackendServer(0).start();
        ApiConfig.baseUrl = server.baseUrl();
    }

    /** Runs the main looper with its clock 100 ms on. */
    public static void idle() {
        // idleFor advances the main looper's clock and runs every task that falls due, so delayed
        // posts of up to 100 ms run on each call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper and the app's background requests run until done holds (or 15 s). */
    public static boolean await(BooleanSupplier done) {
        // Each round moves simulated time 100 ms and then sleeps 20 ms of real time so the app's
        // network threads can progress. The bound is 15 s of wall-clock time. It returns false on
        // timeout or interrupt, and several callers ignore that result and carry on.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted too, so telephony reads made during startup are
        // not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The host's network: wifi, or mobile data. */
    public static void network(boolean wifi) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The arguments are detailed state, network type, subtype 0, available = true, and state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the activity the current one asked for, if any, and makes it current. */
    public Activity follow() {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second follow()
        // with no new start returns null.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    /** Launcher -> main screen on wifi; the agreement accepted; waits for the main page to load. */
    public Activity launch() {
        grantStorage();
        network(true);
        current = Robolectric.buildActivity(TestActivity.class).setup().get();
        // TestActivity starts the main screen; that screen becomes current.
        follow();
        // If no dialog shows within the wait, the click below is simply skipped rather than
        // failing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // This waits until the web view has received its first loadUrl.
        await(() -> loadedUrl(current) != null);
        return current;
    }

    /** The android WebView inside a screen, or null. */
    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    public static String loadedUrl(Activity activity) {
        WebView web = webView(activity);
        // Returns the last URL handed to loadUrl as recorded by the shadow, not a page that
        // actually loaded.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** What the web engine does when the page is in: the web view's client hears onPageFinished. */
    public static void pageFinished(Activity activity) {
        WebView web = webView(activity);
        // The Robolectric WebView loads nothing, so the client's callback is invoked by hand. The
        // screen must hold a WebView with a client set, or this throws.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
    }

    /** The bridge object the screen's web view registered for the page (what the page script calls). */
    public static WebJsBridge bridge(Activity activity) {
        try {
            // Reads DWebView's private javascriptObjects map by reflection and casts the looked-up
            // entry to WebJsBridge. A renamed field surfaces as IllegalStateException.
            Field objects = DWebView.class.getDeclaredField("javascriptObjects");
            objects.setAccessible(true);
            return (WebJsBridge) ((Map<?, ?>) objects.get(find(activity.getWindow().getDecorView(), DWebView.class))).get("");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This is a depth-first, pre-order search that tests the root itself first. It returns the
     * first match in child order, or null when the subtree holds none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop();
    }
}
