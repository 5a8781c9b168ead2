/*
 * Checks login and logout driven from the page through the main screen's WebJsBridge: phone code,
 * WeChat and one-tap login. Answer objects collect what the bridge sends back, with got holding
 * final results and progress holding interim ones. The local await waits for a final result and
 * returns the last one. follow builds, through Robolectric, the next screen the app asked the
 * system for, so screens outside the main flow can be driven. Each test launches a fresh main
 * screen.
 */
package com.dorsalio.app.ui.login;

import static com.dorsalio.app.AppRun.bridge;
import static com.dorsalio.app.ui.webview.AppInfoBridgeTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.widget.ProtocolDialog;
import com.dorsalio.app.ui.webview.AppInfoBridgeTest.Answer;
import com.geetest.onelogin.OneLoginActivity;

import lib.common.core.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The page logs the user in by phone code, WeChat or one-tap login, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class PageLoginTest {
    private AppRun run;
    private Activity screen;
    /**
     * The Robolectric application, whose shadow records the activities the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        run = new AppRun();
        screen = run.launch();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Waits until got has an entry, then returns the last one. The wait's own result is not
     * checked, so the caller's assertion on the text is what fails.
     */
    private static String await(Answer answer) {
        AppRun.await(() -> !answer.got.isEmpty());
        return answer.last();
    }

    /** Starts the screen the app asked the system for (WeChat's answer, the one-tap page). */
    private Activity follow() throws Exception {
        AppRun.idle();
        // Takes the newest started intent and sets up an activity of the class it names. The
        // intent is passed on, so the screen sees its extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void phoneLoginLogsInTheUserAndReloadsThePage() throws Exception {
        Answer empty = new Answer();
        // An empty phone number is refused with result 2. A real number gets result 1 once the
        // code is sent, and a wrong code gets result 3.
        bridge(screen).natPhoneCode("{\"phone_number\":\"\"}", empty);
        assertEquals("{\"result\":2,\"err_msg\":\"请输入手机号\"}", await(empty));
        Answer code = new Answer();
        bridge(screen).natPhoneCode("{\"phone_number\":\"13800000002\"}", code);
        assertEquals("{\"result\":1}", await(code));
        Answer wrong = new Answer();
        bridge(screen).natPhoneLogin("{\"phone_number\":\"13800000002\",\"verify_code\":\"1234\"}", wrong);
        assertEquals("{\"result\":3,\"err_msg\":\"验证码错误\"}", await(wrong));

        // the code the SMS carried
        Answer login = new Answer();
        // Logging in with the right code gives result 1 and sets user 10002. The main page is then
        // reloaded with that user id in its query.
        bridge(screen).natPhoneLogin("{\"phone_number\":\"13800000002\",\"verify_code\":\"" + run.server.smsCode("13800000002") + "\"}", login);
        assertEquals("{\"result\":1}", await(login));
        assertEquals("10002", AppConfig.loginInfo.userId);
        assertTrue(AppRun.await(() -> AppRun.loadedUrl(screen).endsWith("/page/main?userId=10002")));

        // natLoginout leaves an empty stored user id; the key is still present, so the default
        // null is not returned.
        bridge(screen).natLoginout("{}");
        assertEquals("", PrefsStore.getInstance().getString("user_id_new", null));
    }

    @Test
    public void wechatLoginGoesThroughWechatsAnswer() throws Exception {
        Answer absent = new Answer();
        // Without the WeChat package installed, the auth answers with result -1 straight away.
        bridge(screen).onWechatAuth("{}", absent);
        assertEquals(-1, new JSONObject(await(absent)).getInt("result"));

        // install registers the package, so the auth starts WeChat's answer screen. Its
        // wx_resp_code extra comes back to the page as code, with result 1.
        install("com.tencent.mm");
        Answer auth = new Answer();
        bridge(screen).onWechatAuth("{}", auth);
        Activity answer = follow();
        JSONObject code = new JSONObject(await(auth));
        assertEquals(1, code.getInt("result"));
        assertEquals(answer.getIntent().getStringExtra("wx_resp_code"), code.getString("code"));

        // loginInfo is cleared, so the wait below ends only when the WeChat login sets a new one.
        AppConfig.loginInfo = null;
        Answer login = new Answer();
        bridge(screen).natWechatLogin("{}", login);
        answer = follow();
        assertTrue(AppRun.await(() -> AppConfig.loginInfo != null));
        // the page hears the backend's answer only
        assertEquals(1, login.got.size());
        assertEquals("{\"result\":1}", login.got.get(0));
        // The code from the answer screen is posted to the backend as token.
        assertEquals(answer.getIntent().getStringExtra("wx_resp_code"), run.server.received("/android/wechatLogin").get(0).getString("token"));
        assertEquals("10001", AppConfig.loginInfo.userId);
    }

    @Test
    public void oneTapLoginShowsItsPageAndDialogs() throws Exception {
        Answer login = new Answer();
        // Two protocols, each with a prefix, name and url. They appear as a numbered list in the
        // dialog, and their links open in a ProtocolDialog.
        bridge(screen).natOneLogin("{\"protocols\":[{\"prefix\":\"同意\",\"name\":\"用户协议\",\"url\":\"/page/agreement\"},"
                + "{\"prefix\":\"和\",\"name\":\"隐私政策\",\"url\":\"/page/privacy\"}]}", login);
        Activity page = follow();
        assertTrue(page instanceof OneLoginActivity);
        // The first interim message is status 2, sent as the one-tap page opens.
        assertEquals("{\"status\":2}", login.progress.get(0));

        // The button is found by its label text, and the label's parent is clicked as the button.
        View button = find(page.getWindow().getDecorView(), "本机号码一键登录");
        ((View) button.getParent()).performClick();
        AppRun.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageView);
        assertTrue(message.getText().toString().contains("1、《用户协议》\n2、《隐私政策》"));
        Spanned text = (Spanned) message.getText();
        // Span 1 is the second link, the privacy protocol; its url is loaded against the server
        // base.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(message);
        AppRun.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProtocolDialog);
        WebView protocol = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(run.server.baseUrl() + "/page/privacy", shadowOf(protocol).getLastLoadedUrl());
        // The privacy dialog is taken second from the end of getShownDialogs, because the protocol
        // dialog was shown after it.
        ShadowDialog.getLatestDialog().dismiss();

        // the privacy dialog's "同意并登录"
        ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).findViewById(R.id.rightButton).performClick();
        // Agreeing logs in: result 1, a second progress with status 1, the one-tap page finishing
        // and one oneLogin request at the server.
        assertEquals("{\"result\":1}", await(login));
        assertEquals(1, new JSONObject(login.progress.get(1)).getInt("status"));
        assertTrue(page.isFinishing());
        assertEquals(1, run.server.received("/android/oneLogin").size());
    }

    @Test
    public void oneTapLoginWithoutProtocolsStillOpensItsPage() throws Exception {
        // An empty object with no protocols still opens the one-tap page.
        bridge(screen).natOneLogin("{}", new Answer());
        assertTrue(follow() instanceof OneLoginActivity);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text. contentEquals
     * compares against the CharSequence, so styled text matches too. Returns the first match in
     * child order, or null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
