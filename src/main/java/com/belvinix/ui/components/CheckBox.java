/*
 * Keeps its state in fields that every setter stores and follows with invalidate(), and onDraw
 * reads them all. The circle's radius is half of size converted to pixels, centred on the measured
 * size, so the view must be at least that big to show it whole. While checked, the early return
 * leaves out the background and the border.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.belvinix.AndroidUtilities;

/**
 * Round check mark of a given size, drawn in the middle of the view: a filled circle with a white
 * tick while checked; otherwise the background (white, or dimmed black with blackout) when it is
 * drawn, and a ring in the border colour when it has one. A change of state shows at once.
 */
public class CheckBox extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    /**
     * The default of 22dp gives an 11dp radius.
     */
    private int size = 22;
    /**
     * Fill of the checked circle. It is 0 until setColor is called, so a checked box then shows
     * only its white tick.
     */
    private int color;
    private boolean drawBackground;
    private boolean hasBorder;
    /**
     * Default true: a drawn background is dimmed black unless setBlackout(false) is called.
     */
    private boolean blackout = true;
    private boolean checked;

    public CheckBox(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AndroidUtilities.dp(2));
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeWidth(AndroidUtilities.dp(2));
        checkPaint.setColor(0xffffffff);
    }

    /** The size in dp. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setDrawBackground(boolean value) {
        drawBackground = value;
        invalidate();
    }

    public void setHasBorder(boolean value) {
        hasBorder = value;
        invalidate();
    }

    public void setBlackout(boolean value) {
        blackout = value;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getMeasuredWidth() / 2f;
        float cy = getMeasuredHeight() / 2f;
        float radius = AndroidUtilities.dp(size) / 2f;
        if (checked) {
            fillPaint.setColor(color);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            checkPath.reset();
            // The tick's points scale with the radius. For an 11dp radius it starts 4.95dp left of
            // centre, dips 3.85dp below it, and ends 4.95dp right and 3.3dp up.
            checkPath.moveTo(cx - radius * 0.45f, cy);
            checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            checkPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            canvas.drawPath(checkPath, checkPaint);
            return;
        }
        if (drawBackground) {
            fillPaint.setColor(blackout ? 0x33000000 : 0xffffffff);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        if (hasBorder) {
            // Inset by 1dp, half the 2dp stroke, so the ring's outer edge meets the radius instead
            // of spilling past it.
            canvas.drawCircle(cx, cy, radius - AndroidUtilities.dp(1), borderPaint);
        }
    }
}
