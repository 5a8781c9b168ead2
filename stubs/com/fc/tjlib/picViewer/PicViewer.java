// Working replacement for com.fc.tjlib's PicViewer: a full-screen dialog showing pictures, one at
// a time (fling to page, tap to close), through the app's ImageLoader.
package com.fc.tjlib.picViewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lib.common.core.image.ImageLoader;

public class PicViewer {

    private final Dialog dialog;
    private final FrameLayout root;
    private ImageView image;
    private final TextView counter;
    private final List<PicItem> items;
    private final int maxWidth;
    private final int maxHeight;
    private int index;

    /** Shows the pictures at once, from index; each is fitted into width x height. */
    public PicViewer(Activity activity, List<PicItem> items, int index, int width, int height) {
        this.items = items;
        maxWidth = width;
        maxHeight = height;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        counter = new TextView(activity);
        counter.setTextColor(Color.WHITE);
        root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        final GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dialog.dismiss();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int next = PicViewer.this.index + (vx < 0 ? 1 : -1);
                if (next >= 0 && next < PicViewer.this.items.size()) {
                    showAt(next);
                }
                return true;
            }
        });
        root.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        dialog.setContentView(root);
        showAt(index);
    }

    public void showAt(int index) {
        this.index = index;
        PicItem pic = items.get(index);
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        if (pic.width > 0 && pic.height > 0) {
            float scale = Math.min((float) maxWidth / pic.width, (float) maxHeight / pic.height);
            w = (int) (pic.width * scale);
            h = (int) (pic.height * scale);
        }
        // A new view each time, so a late picture of the previous page lands on a detached one.
        root.removeView(image);
        image = new ImageView(root.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, 0, new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
        counter.setText((index + 1) + "/" + items.size());
        ImageLoader.loadImage(pic.url, image, null);
        dialog.show();
    }

    /** Back handling: true when the viewer was showing and is now closed. */
    public boolean handleBack() {
        if (!dialog.isShowing()) {
            return false;
        }
        dialog.dismiss();
        return true;
    }
}
