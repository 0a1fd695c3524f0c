/*
 * Holds the state of a round progress button that a parent view draws. The setters store the icon,
 * the progress and the flags, and most of them invalidate the parent; the parent's own drawing
 * must call draw. draw paints a translucent disc, then the icon stretched to the rectangle, then
 * the arc. setProgressRect does not invalidate, so a new rectangle shows at the next draw, and
 * until it is set everything is drawn into an empty rectangle at the origin.
 */
package com.belvinix.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvinix.AndroidUtilities;

/**
 * The round button over an image that is being downloaded: an icon (download, cancel, play...)
 * and, while loading, an arc for the progress, inside the rectangle it is given. The parent view
 * is redrawn when it changes.
 */
public class RadialProgress {

    private final View parent;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF progressRect = new RectF();
    private final RectF arcRect = new RectF();
    private Drawable background;
    private boolean drawProgress;
    private boolean drawBackground = true;
    private float progress;

    public RadialProgress(View parent) {
        this.parent = parent;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 3dp stroke with round caps. draw insets the arc by 2dp, which is more than half the
        // stroke, so the arc stays inside the disc.
        progressPaint.setStrokeWidth(AndroidUtilities.dp(3));
        progressPaint.setColor(0xffffffff);
        backgroundPaint.setColor(0x66000000);
    }

    /**
     * Kept for the callers that ask for the old icon to fade out; the icon is swapped at once.
     */
    public void setAnimatePrevious(boolean value) {
    }

    public void setDrawBackground(boolean value) {
        drawBackground = value;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setProgressRect(int left, int top, int right, int bottom) {
        progressRect.set(left, top, right, bottom);
    }

    /**
     * The icon, and whether the progress arc shows with it.
     */
    public void setBackground(Drawable drawable, boolean withProgress, boolean animated) {
        background = drawable;
        drawProgress = withProgress;
        parent.invalidate();
    }

    public void swapBackground(Drawable drawable) {
        background = drawable;
        parent.invalidate();
    }

    public void setProgress(float value, boolean animated) {
        progress = value;
        parent.invalidate();
    }

    public void draw(Canvas canvas) {
        if (drawBackground) {
            canvas.drawOval(progressRect, backgroundPaint);
        }
        if (background != null) {
            background.setBounds((int) progressRect.left, (int) progressRect.top, (int) progressRect.right, (int) progressRect.bottom);
            background.draw(canvas);
        }
        if (drawProgress) {
            int inset = AndroidUtilities.dp(2);
            arcRect.set(progressRect.left + inset, progressRect.top + inset, progressRect.right - inset, progressRect.bottom - inset);
            // Starts at the top (-90 degrees) and sweeps clockwise. Progress is read as a fraction
            // of a turn, so 0.25 gives 90 degrees; the floor of 4 degrees keeps a small dot
            // visible at 0.
            canvas.drawArc(arcRect, -90, Math.max(4, 360 * progress), false, progressPaint);
        }
    }
}
