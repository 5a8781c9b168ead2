/*
 * Lets the user choose a fixed-aspect part of a bitmap by dragging a frame, then cuts that part
 * out at the requested output size. setBitmap must come first, because every other method uses the
 * bitmap, and it builds the centred frame. rotate turns the bitmap and rebuilds the frame. onDraw
 * and onTouchEvent share one scale factor, bitmap pixels to view pixels, to draw the frame and to
 * turn finger movement into frame movement.
 */
package com.dorsalio.app.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop view (id myCanvas): shows the bitmap fitted in the view with a frame of the output's aspect,
 * dragged by touch. The frame is kept in bitmap pixels, so the crop does not depend on the view size.
 */
public class Crop_Canvas extends View {
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private int outputX, outputY;
    private final Rect frame = new Rect();
    private float lastX, lastY;

    public Crop_Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        shadePaint.setColor(0x99000000);
    }

    public void setBitmap(Bitmap bitmap, int outputX, int outputY) {
        this.bitmap = bitmap;
        this.outputX = outputX;
        this.outputY = outputY;
        resetFrame();
    }

    // the largest frame of the output's aspect, centred in the bitmap
    private void resetFrame() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // With a 1080x1920 bitmap and a 300x400 output, the full width needs a height of 1440,
        // which fits. A 1920x1080 bitmap would need 2560, so the height becomes 1080 and the width
        // 810.
        int frameW = w, frameH = w * outputY / outputX;
        if (frameH > h) {
            frameH = h;
            frameW = h * outputX / outputY;
        }
        // Centring that 810x1080 frame gives left 555, top 0, right 1365, bottom 1080.
        frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
        invalidate();
    }

    public void rotate() {
        if (bitmap != null) {
            bitmap = BitmapUtils.rotateBitmap(90, bitmap);
            resetFrame();
        }
    }

    // the framed part, scaled to outputX x outputY
    public Bitmap getCroppedBitmap() {
        // The frame always lies inside the bitmap, because it is built centred and every move is
        // clamped, so the region is valid; the scale step then stretches it to exactly outputX by
        // outputY.
        Bitmap part = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        return Bitmap.createScaledBitmap(part, outputX, outputY, true);
    }

    private float scale() {
        // The smaller ratio fits the whole bitmap in the view; a 540x960 view over a 1080x1920
        // bitmap gives 0.5.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = scale();
        // The offsets centre the bitmap along the axis that has spare room.
        float left = (getWidth() - bitmap.getWidth() * scale) / 2, top = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF shown = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, shown, null);
        RectF box = new RectF(left + frame.left * scale, top + frame.top * scale,
                left + frame.right * scale, top + frame.bottom * scale);
        // Four shade bands cover the shown bitmap outside the frame: full-width strips above and
        // below it, then side strips only between its top and bottom, so no area is darkened
        // twice.
        canvas.drawRect(shown.left, shown.top, shown.right, box.top, shadePaint);
        canvas.drawRect(shown.left, box.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, shown.right, box.bottom, shadePaint);
        canvas.drawRect(box, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            // The view distance divided by scale gives bitmap pixels, and the int cast drops
            // fractions. At scale 0.5, a 3-pixel finger move gives 6 while a 0.4 move gives 0.
            int dx = (int) ((event.getX() - lastX) / scale), dy = (int) ((event.getY() - lastY) / scale);
            // The clamps keep the frame inside the bitmap; with frame.left at 0, any leftward dx
            // becomes 0.
            dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            // what a clamp or rounding held back counts toward the next move
            lastX += dx * scale;
            lastY += dy * scale;
            invalidate();
        } else {
            // Down and every other non-move action only record the finger position as the starting
            // point.
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }
}
