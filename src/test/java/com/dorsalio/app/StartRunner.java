/*
 * Launches the app end to end through AppRun and prints what a user would see: the welcome view's
 * state, the screen class, the loaded URL, the visible texts of any open dialog, and the last
 * toast. Nothing is asserted. Any failure is rethrown wrapped in IllegalStateException, and the
 * finally block closes the server even then.
 */
package com.dorsalio.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app (README: mvn test -Dtest=StartRunner): backend stand-in, ZhuanApplication from the
 * manifest, TestActivity, MainActivityNew, agreement, login; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() {
        AppRun run = null;
        try {
            run = new AppRun();
            System.out.println("[start] backend stand-in at " + run.server.baseUrl());
            Activity screen = run.launch();
            // The page finish is driven by hand because nothing in the test runtime loads the
            // page.
            AppRun.pageFinished(screen);
            View welcome = screen.findViewById(com.dorsalio.app.three.R.id.viewWelcome);
            // The result is ignored: after 15 s a welcome view that never hid is printed as
            // "showing" rather than failing the run.
            AppRun.await(() -> welcome.getVisibility() != View.VISIBLE);
            System.out.println("[start] welcome view: " + (welcome.getVisibility() == View.VISIBLE ? "showing" : "dismissed"));
            System.out.println("[start] screen: " + screen.getClass().getName());
            System.out.println("[start] web view loaded: " + AppRun.loadedUrl(screen));
            // getShownDialogs also returns dialogs dismissed since they appeared, hence the
            // isShowing filter.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("[start] dialog open: " + texts(dialog.getWindow().getDecorView()));
                }
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("[start] last toast: " + ShadowToast.getTextOfLatestToast());
            }
        } catch (Exception e) {
            // This wraps checked exceptions, such as those from the AppRun constructor, so the
            // test method needs no throws clause.
            throw new IllegalStateException(e);
        } finally {
            if (run != null) {
                run.stop();
            }
        }
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Only shown TextViews with non-empty text are collected, in pre-order. For example, a
        // title "A" above a button "OK" yields "[A] [OK] ".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
