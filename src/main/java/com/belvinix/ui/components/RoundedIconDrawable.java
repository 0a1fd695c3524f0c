/*
 * Fills its bounds with a single-colour rounded rectangle with 2 dp corners, and draws an optional
 * icon centred on it at the icon's intrinsic size.
 */
package com.belvinix.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belvinix.AndroidUtilities;

public class RoundedIconDrawable extends Drawable {
    private Drawable icon;
    private Paint paint;

    public RoundedIconDrawable(int color, Drawable icon) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.paint.setColor(color);
        this.icon = icon;
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRoundRect((float) bounds.left, (float) bounds.top, (float) (bounds.left + bounds.width()), (float) (bounds.top + bounds.height()), (float) AndroidUtilities.dp(2.0f), (float) AndroidUtilities.dp(2.0f), this.paint);
        if (this.icon != null) {
            // Centres the icon. For example, 40 px bounds with a 24 px icon give an 8 px offset.
            // An icon larger than the bounds gets a negative offset and overhangs equally on both
            // sides.
            int left = bounds.left + ((bounds.width() - this.icon.getIntrinsicWidth()) / 2);
            int top = bounds.top + ((bounds.height() - this.icon.getIntrinsicHeight()) / 2);
            this.icon.setBounds(left, top, this.icon.getIntrinsicWidth() + left, this.icon.getIntrinsicHeight() + top);
            this.icon.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int i) {
        // Alpha affects only the background, while the colour filter below applies only to the
        // icon.
        this.paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (this.icon != null) {
            this.icon.setColorFilter(colorFilter);
        }
    }
}
