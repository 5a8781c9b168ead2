/*
 * Tests open the web view's file chooser through its WebChromeClient the way a page's file input
 * would, collect what the page would receive in answers, and feed picker and crop results back to
 * the main screen with receiveResult. A 300 by 200 PNG is served for one content URI, so the crop
 * screen and the final file both decode real pixels. An avatar accept type sends the picked
 * picture through ImgCutActivity, whose result is relayed back to the main screen, while a plain
 * image type is handed on as picked. Every chooser round adds one entry to answers.
 */
package com.dorsalio.app.ui.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.crop.ImgCutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The page's file chooser (avatar) -> picker -> ImgCutActivity -> the cropped file to the page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickCropTest {
    private AppRun run;
    private Activity main;
    /**
     * Each value the chooser callback received, in order; a null entry marks a cancelled picker or
     * a backed-out crop.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    /**
     * The URI the picker returns; start registers a stream for it, so reads of it decode as the
     * PNG.
     */
    private final Uri picture = Uri.parse("content://media/external/images/media/7");

    @Before
    public void start() throws Exception {
        run = new AppRun();
        main = run.launch();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The supplier makes a new stream on every open, so the image can be read more than once.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The page's input asks for a file of the type; the gallery picker is started. */
    private ShadowActivity.IntentForResult choose(String accept) {
        WebView web = AppRun.webView(main);
        // answers::add is the chooser callback; only the mode and the single accept type carry
        // values, and the other params return null or false.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker is wrapped in a chooser, with the inner intent in EXTRA_INTENT, which the
        // video test reads.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        return pick;
    }

    /** The user picks the picture; the crop screen opens. */
    private ShadowActivity.IntentForResult pickAvatar() {
        // Returning the picture to an avatar chooser leads to a second started-for-result
        // activity, the crop screen, whose request is returned.
        shadowOf(main).receiveResult(choose("image/avatar").intent, Activity.RESULT_OK, new Intent().setData(picture));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void answerFrom(ShadowActivity.IntentForResult crop, Activity cut) {
        // Hands the crop screen's own result code and intent to the main screen under the crop
        // request, as finishing it would.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
    }

    @Test
    public void avatarIsCroppedTo120And120AndHandedToThePage() {
        ShadowActivity.IntentForResult crop = pickAvatar();
        Activity cut = Robolectric.buildActivity(ImgCutActivity.class, crop.intent).setup().get();
        // cutEnsure confirms the crop; the file the page then gets decodes as 120 by 120 from the
        // 300 by 200 source.
        cut.findViewById(R.id.cutEnsure).performClick();
        answerFrom(crop, cut);

        assertEquals(1, answers.get(0).length);
        Bitmap avatar = BitmapFactory.decodeFile(answers.get(0)[0].getPath());
        assertEquals(120, avatar.getWidth());
        assertEquals(120, avatar.getHeight());
    }

    @Test
    public void cancelAnswersNullAndAPlainPictureIsHandedOnAsPicked() {
        shadowOf(main).receiveResult(choose("image/avatar").intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult crop = pickAvatar();
        Activity cut = Robolectric.buildActivity(ImgCutActivity.class, crop.intent).setup().get();
        // Backing out of the crop screen reaches the page as null, like a cancel.
        cut.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answerFrom(crop, cut);
        shadowOf(main).receiveResult(choose("image/*").intent, Activity.RESULT_OK, new Intent().setData(picture));

        assertEquals(3, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertArrayEquals(new Uri[]{picture}, answers.get(2));
    }

    @Test
    public void videosArePickedFromTheVideos() {
        Intent pick = choose("video/*").intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }
}
