/*
 * Draws two figures, each a head circle over a rounded body, anchored to the bounds' bottom edge
 * and horizontal centre, so extra height stays empty at the top. The colour is taken from the
 * theme once, at construction.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

/**
 * The invite page's illustration, drawn in one colour: two figures side by side, the second
 * smaller. 190 x 127 dp.
 */
public class InviteDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InviteDrawable(Context context) {
        paint.setColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float bottom = bounds.bottom;
        // The left figure has size 30dp and sits 30dp left of centre: its head centre is 90dp up
        // and its top 117dp up, inside the 127dp height.
        drawFigure(canvas, cx - AndroidUtilities.dp(30), bottom, AndroidUtilities.dp(30));
        // The right body, 57.2dp wide around cx+36dp, begins at cx+7.4dp and overlaps the left
        // body, which ends at cx+9dp.
        drawFigure(canvas, cx + AndroidUtilities.dp(36), bottom, AndroidUtilities.dp(22));
    }

    /**
     * Every part scales with size: the body is 2.6 × size wide and 1.9 × size tall, and the head
     * has a radius of 0.9 × size with its centre 3 × size above bottom.
     */
    private void drawFigure(Canvas canvas, float cx, float bottom, float size) {
        canvas.drawCircle(cx, bottom - size * 3f, size * 0.9f, paint);
        canvas.drawRoundRect(cx - size * 1.3f, bottom - size * 1.9f, cx + size * 1.3f, bottom, size * 0.6f, size * 0.6f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(190);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(127);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
