package com.dorsalio.app.ui.webview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

/** The page's screen helpers on the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHelperBridgeTest {
    private AppRun run;
    private Activity main;
    private WebJsBridge bridge;

    private static class Answer implements JsCallback<String> {
        String value;

        @Override
        public void complete(String result) {
            value = result;
        }

        @Override
        public void sendProgress(String progress) {
        }
    }

    @Before
    public void start() throws Exception {
        run = new AppRun();
        main = run.launch();
        bridge = AppRun.bridge(main);
    }

    @After
    public void stop() {
        run.stop();
    }


    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /** What was inserted into the gallery (MediaStore images). */
    private static List<ContentValues> gallery() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .map(s -> s.getContentValues()).collect(Collectors.toList());
    }

    @Test
    public void dialogToastLoadingAndStatusBar() throws Exception {
        Answer left = new Answer();
        bridge.onShowDialog(json("{\"type\":2,\"title\":{\"text\":\"提示\"},\"content\":{\"text\":\"确定?\"},"
                + "\"leftBtn\":{\"btnText\":\"确定\",\"btnTextColor\":\"#ff0000\"},\"rightBtn\":{\"btnText\":\"取消\"}}"), left);
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        assertEquals("1", left.value);
        assertFalse(dialog.isShowing());

        Answer right = new Answer();
        bridge.onShowDialog(json("{\"type\":2,\"leftBtn\":{\"btnText\":\"确定\"},\"rightBtn\":{\"btnText\":\"取消\"}}"), right);
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertEquals("0", right.value);

        Answer one = new Answer();
        bridge.onShowDialog(json("{\"type\":1,\"backEnable\":0,\"oneBtn\":{\"btnText\":\"知道了\"}}"), one);
        AppRun.idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn).performClick();
        assertEquals("0", one.value);

        // no button object, or a colour that does not parse: the layout's own are kept
        bridge.onShowDialog(json("{\"type\":1}"), one);
        bridge.onShowDialog(json("{\"type\":2,\"leftBtn\":{\"btnText\":\"好\",\"btnTextColor\":\"red1\"},\"rightBtn\":{}}"), right);
        AppRun.idle();
        assertEquals("好", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left)).getText().toString());

        bridge.onShowToast(json("{\"msg\":\"已复制\",\"time\":0}"));
        AppRun.idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        BaseActivity screen = (BaseActivity) main;
        bridge.onShowLoading(json("{\"interceptPage\":1,\"interceptBack\":1}"));
        AppRun.idle();
        assertTrue(screen.isLoadingShown());
        bridge.onHideLoading(json("{}"));
        AppRun.idle();
        assertFalse(screen.isLoadingShown());

        bridge.onSetStatusBarColor(json("{\"color\":\"#FFFF5C00\"}"));
        AppRun.idle();
        assertEquals(Color.parseColor("#FFFF5C00"), main.getWindow().getStatusBarColor());
    }

    @Test
    public void longPressMenuAndSavePicStoreInGalleryUnlessRefused() throws Exception {
        String pic = run.server.baseUrl() + "/files/a.png";
        WebView web = AppRun.webView(main);
        View.OnLongClickListener press = shadowOf(web).getOnLongClickListener();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, pic));
        assertFalse(press.onLongClick(web));

        bridge.natAllowLongClickPic(json("{\"allow\":1}"));
        AppRun.idle();
        assertTrue(press.onLongClick(web));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(AppRun.await(() -> gallery().size() == 1));
        assertEquals("image/PNG", gallery().get(0).get(MediaStore.Images.Media.MIME_TYPE));

        Object party = shadowOf(web).getJavascriptInterface("partyMethod");
        Method savePic = party.getClass().getMethod("savePic", String.class);
        savePic.setAccessible(true);
        savePic.invoke(party, pic);
        assertTrue(AppRun.await(() -> gallery().size() == 2));

        Answer saved = new Answer();
        bridge.natSaveWebPic(json("{\"pic\":\"" + pic + "\"}"), saved);
        assertTrue(AppRun.await(() -> saved.value != null));
        assertEquals("{\"result\":1}", saved.value);
        assertEquals(3, gallery().size());

        // a picture that does not decode: its gallery row is taken out again
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Answer broken = new Answer();
        bridge.natSaveWebPic(json("{\"pic\":\"data:image/png;base64,AAAA\"}"), broken);
        assertTrue(AppRun.await(() -> broken.value != null));
        assertEquals("{\"result\":0}", broken.value);
        assertEquals(4, gallery().size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeletedUris().size());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Answer refused = new Answer();
        bridge.natSaveWebPic(json("{\"pic\":\"" + pic + "\"}"), refused);
        AppRun.idle();
        main.onRequestPermissionsResult(120, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无存储权限，无法保存图片到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(4, gallery().size());
    }

    @Test
    public void reloadClearCacheUpdateRestoreAndExits() throws Exception {
        WebView web = AppRun.webView(main);
        bridge.onWebReload(json("{}"));
        bridge.natClearWebCache(json("{}"));
        AppRun.idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(shadowOf(web).wasClearCacheCalled());

        bridge.onVersionUpdate(json("{\"updateType\":1,\"apkUrl\":\"" + run.server.baseUrl() + "/files/new.apk\",\"versionName\":\"9.9.9\",\"updateContent\":\"修复问题\"}"));
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.topRL) != null));
        ShadowDialog.getLatestDialog().dismiss();

        web.loadUrl("about:blank");
        bridge.onExitApp(json("{}"));
        AppRun.idle();
        assertEquals(AppConfig.loginInfo.mainUrl, AppRun.loadedUrl(main));

        int logins = run.server.received("/android/login").size();
        bridge.onRestoreSuccess(json("{}"));
        AppRun.idle();
        assertTrue(AppRun.await(() -> run.server.received("/android/login").size() > logins && AppConfig.loggedIn));

        bridge.natOpenWebView(json("{\"url\":\"/page/a\"}"));
        bridge.natOpenWebView(json("{\"url\":\"/page/b\"}"));
        AppRun.idle();
        Activity first = run.follow();
        Activity second = run.follow();
        AppRun.bridge(first).onExit(json("{}"));
        AppRun.bridge(second).natExitWebView(json("{}"));
        AppRun.idle();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
