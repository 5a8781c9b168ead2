package com.dorsalio.app.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.dorsalio.app.three.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final List<String> fired = new ArrayList<>();
    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onButtonClick() {
            fired.add("button");
        }

        @Override
        public void onLeftClick() {
            fired.add("left");
        }

        @Override
        public void onRightClick() {
            fired.add("right");
        }

        @Override
        public void onBack() {
            fired.add("back");
        }
    };

    private Dialog show(int type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = new DialogHelper(activity);
        helper.create(type, callback);
        helper.show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void twoButtonDialogHandsButtonsAndBackToHooks() {
        Dialog dialog = show(2);
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("left", "right", "back"), fired);
    }

    @Test
    public void oneButtonDialogHandsItsButtonToOnButtonClick() {
        show(1).findViewById(R.id.dialog_btn).performClick();
        assertEquals(Arrays.asList("button"), fired);
    }
}
