/*
 * Checks the web page screen opened either from the main page's natOpenWebView or directly through
 * WebActivity.open. The tests feed page events into the Robolectric shadow of the screen's
 * WebView: titles, load errors and canGoBack. They then read back the title bar, the status bar
 * colour, the pending exit animation and how back is handled. Each test builds a fresh AppRun in
 * start and stops it in stop.
 */
package com.dorsalio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The page's natOpenWebView opens the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private AppRun run;

    @Before
    public void start() throws Exception {
        run = new AppRun();
    }

    @After
    public void stop() {
        run.stop();
    }


    @Test
    public void natOpenWebViewShowsThePageWithTitleBarColourAndBackMode() throws Exception {
        Activity main = run.launch();
        // With showNav 1 the title bar shows, with backMode 1 back goes through the WebView
        // history, and the given colour fills both the status bar and the title bar.
        AppRun.bridge(main).natOpenWebView(new JSONObject("{\"url\":\"/page/help\",\"showNav\":1,\"backMode\":1,\"statusbarColor\":\"#123456\"}"));
        AppRun.idle();
        Activity web = run.follow();

        assertTrue(web instanceof WebActivity);
        assertEquals(run.server.baseUrl() + "/page/help", AppRun.loadedUrl(web));
        assertEquals(Color.parseColor("#123456"), web.getWindow().getStatusBarColor());
        View title = web.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) title.getBackground()).getColor());
        WebView view = AppRun.webView(web);
        // A title sent by the page replaces the title text on this screen.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "帮助");
        assertEquals("帮助", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
        // While canGoBack is true, back calls goBack once and keeps the screen; once it is false,
        // the same back finishes the screen.
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void closeButtonPageBackHandlerLoadErrorAndMissingUrl() throws Exception {
        Activity main = run.launch();
        // Opened directly with a title, so a title later sent by the page does not replace it. The
        // close button shows and finishes the screen with the top-to-bottom exit animation.
        WebActivity.open(main, "帮助", "/page/help", 1, 0, 1);
        Activity closable = run.follow();
        WebView view = AppRun.webView(closable);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "help");
        assertEquals("帮助", ((TextView) closable.findViewById(R.id.titleText)).getText().toString());
        View close = closable.findViewById(R.id.titleClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(closable.isFinishing());
        assertEquals(R.anim.aty_top_to_bom, shadowOf(closable).getPendingTransitionExitAnimationResourceId());

        // showNav 0 hides the title bar. backMode 2 passes back to the page as a script naming
        // wapBackPressed instead of finishing.
        AppRun.bridge(main).natOpenWebView(new JSONObject("{\"url\":\"/page/help\",\"showNav\":0,\"backMode\":2,\"statusbarColor\":\"#fff\"}"));
        AppRun.idle();
        // follow works from run.current, so it is pointed back at the main screen that asked for
        // this start.
        run.current = main;
        Activity web = run.follow();
        assertEquals(Color.parseColor("#f44336"), web.getWindow().getStatusBarColor()); // not a colour: the fallback
        view = AppRun.webView(web);
        assertEquals(View.GONE, web.findViewById(R.id.title).getVisibility());
        web.onBackPressed();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("wapBackPressed"));
        assertFalse(web.isFinishing());
        // After a load error and the page-finished signal, back no longer goes to the page and
        // finishes the screen instead.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net error", AppRun.loadedUrl(web));
        AppRun.pageFinished(web);
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // An empty url makes the screen finish at once and show the error toast checked below.
        WebActivity.open(main, "帮助", "", 1, 0, 0);
        run.current = main;
        assertTrue(run.follow().isFinishing());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }
}
