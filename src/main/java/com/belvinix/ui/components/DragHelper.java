/*
 * The owning view passes its size through setSize, its touch events through onTouch and its canvas
 * to draw. Nothing here invalidates, so the owner must redraw after onTouch returns true. A 24dp
 * thumb area is taken off the width and the bar starts 12dp in, so positions run from 0 to
 * barWidth. dragX holds the finger while dragging and is drawn in place of progress, which is
 * written from dragX only when the drag ends.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;

/**
 * A seek bar drawn and touched through the view that holds it: a 2dp line (background and
 * progress; nothing is cached ahead, so the cache colour goes unused) and a round thumb. When a
 * drag ends the delegate gets the position, from 0 to 1.
 */
public class DragHelper {

    public interface Delegate {
        void onSeekBarDrag(float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private int width;
    private int height;
    /**
     * Kept within 0 to 1: setProgress clamps it, and a drag end divides a dragX already clamped to
     * 0..barWidth by barWidth.
     */
    private float progress;
    private boolean dragging;
    private float dragX;
    private int backgroundColor;
    private int progressColor;
    private int thumbColor;
    private int selectedThumbColor;

    public DragHelper(Context context) {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Ignored while dragging, so playback does not pull the thumb from under the finger.
     */
    public void setProgress(float value) {
        if (!dragging) {
            progress = Math.max(0, Math.min(1, value));
        }
    }

    public void setColors(int background, int cache, int progress, int thumb, int selectedThumb) {
        backgroundColor = background;
        progressColor = progress;
        thumbColor = thumb;
        selectedThumbColor = selectedThumb;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A press on the bar starts a drag; the drag follows the finger and reports the position
     * when it ends. Returns whether the event was taken.
     */
    public boolean onTouch(int action, float x, float y) {
        int thumbSize = AndroidUtilities.dp(24);
        int barWidth = width - thumbSize;
        if (action == MotionEvent.ACTION_DOWN) {
            // A width that is unset or under 24dp gives barWidth ≤ 0, so no drag starts. Only y is
            // checked against the bar; any x is clamped onto it.
            if (barWidth > 0 && y >= 0 && y <= height) {
                dragging = true;
                // Example: a width of 224dp gives barWidth 200dp, and a press at 112dp puts dragX
                // at 100dp, which is progress 0.5 at release.
                dragX = Math.max(0, Math.min(barWidth, x - thumbSize / 2f));
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                dragX = Math.max(0, Math.min(barWidth, x - thumbSize / 2f));
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                dragging = false;
                // A cancel also keeps the last position, but only ACTION_UP tells the delegate.
                progress = dragX / barWidth;
                if (action == MotionEvent.ACTION_UP && delegate != null) {
                    delegate.onSeekBarDrag(progress);
                }
                return true;
            }
        }
        return false;
    }

    public void draw(Canvas canvas) {
        int thumbSize = AndroidUtilities.dp(24);
        int barWidth = width - thumbSize;
        float y = height / 2f;
        float thumbX = dragging ? dragX : barWidth * progress;
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setColor(backgroundColor);
        canvas.drawLine(thumbSize / 2f, y, thumbSize / 2f + barWidth, y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(thumbSize / 2f, y, thumbSize / 2f + thumbX, y, paint);
        paint.setColor(dragging ? selectedThumbColor : thumbColor);
        // While dragging, the thumb grows from a 6dp to an 8dp radius and takes the selected
        // colour.
        canvas.drawCircle(thumbSize / 2f + thumbX, y, AndroidUtilities.dp(dragging ? 8 : 6), paint);
    }
}
