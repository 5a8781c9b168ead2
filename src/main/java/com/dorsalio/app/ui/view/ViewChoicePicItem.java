/*
 * Shows one screenshot slot. setData wires the demo picture and the two pick targets to the
 * listener, and the owning screen routes the picker's result back through handleActivityResult.
 * That method stores the chosen path, first rotating the picture and saving a copy when the picker
 * reports a rotation, and shows a sampled thumbnail. hasPic and getPicPath then expose the stored
 * path to the screen.
 */
package com.dorsalio.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.crop.BitmapUtils;
import com.dorsalio.app.ui.task.high.PlatformDownListener;

import lib.common.core.image.BitmapDecoder;
import lib.common.core.image.ImageLoader;

/**
 * One screenshot slot of ChoicePicActivity: the demo picture (tap: listener.showDemoPic(url)),
 * the picked screenshot and a pick button (listener.pickPic(index), the request code).
 */
public class ViewChoicePicItem extends LinearLayout {
    private ImageView demoView, shotView;
    private TextView chooseView;
    private int index;
    /**
     * Null until a picker result is accepted; hasPic reads it.
     */
    private String picPath;

    public ViewChoicePicItem(Context context) {
        super(context);
        inflate(context, R.layout.view_choice_pic_item, this);
        demoView = findViewById(R.id.picDemo);
        shotView = findViewById(R.id.picShot);
        chooseView = findViewById(R.id.picChoose);
    }

    public void setData(final PlatformDownListener listener, int index, final String demoPicUrl) {
        this.index = index;
        // With no demo url the demo view is hidden and gets no click listener.
        if (TextUtils.isEmpty(demoPicUrl)) {
            demoView.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(demoPicUrl, demoView, null);
            demoView.setOnClickListener(v -> listener.showDemoPic(demoPicUrl));
        }
        // this.index is read when the click happens, so a later setData with a new index is picked
        // up.
        chooseView.setOnClickListener(v -> listener.pickPic(this.index));
        shotView.setOnClickListener(v -> listener.pickPic(this.index));
    }

    public boolean hasPic() {
        return !TextUtils.isEmpty(picPath);
    }

    public String getPicPath() {
        return picPath;
    }

    /**
     * The picker's answer ("path", "rotate"); a rotated screenshot is saved upright as a copy.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data leaves any earlier picture in place.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("path");
        int rotate = data.getIntExtra("rotate", 0);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Only a positive rotation costs a decode and a save: for example, rotate 90 in slot 2
        // writes a file whose name starts with choice_2_, and that file's path replaces the picked
        // one.
        if (rotate > 0) {
            Bitmap bitmap = BitmapDecoder.decode(path);
            // If decoding fails, the pick is dropped and picPath stays unchanged.
            if (bitmap == null) {
                return;
            }
            path = BitmapUtils.saveBitmap("choice_" + index + "_" + BitmapUtils.createTempFileName(),
                    BitmapUtils.rotateBitmap(rotate, bitmap), 200);
            // A failed save also drops the pick without touching picPath.
            if (TextUtils.isEmpty(path)) {
                return;
            }
        }
        picPath = path;
        // If the thumbnail decode fails the path is still kept, so the slot counts as filled but
        // shows no preview.
        Bitmap thumb = BitmapDecoder.decodeSampled(path, 4);
        if (thumb != null) {
            shotView.setImageBitmap(thumb);
        }
        // Once a picture is held, the button label changes to a re-pick prompt.
        chooseView.setText("重新选择");
    }
}
