/*
 * Wraps one Drawable so it can be used wherever a CanvasDrawable is expected, logging draw
 * failures instead of throwing. Unlike BaseFrameAnimation it does not resize to the canvas, so
 * draw2 uses whatever bounds setBounds last gave.
 */
package com.belvinix.ui.components.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belvinix.logging.FileLog;

public class SingleDrawable implements CanvasDrawable {
    private Drawable drawable;

    public SingleDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void setColorFilter2(ColorFilter filter) {
        this.drawable.setColorFilter(filter);
    }

    @Override
    public void draw2(Canvas canvas) {
        if (this.drawable == null) {
            return;
        }
        try {
            this.drawable.draw(canvas);
        } catch (Exception e) {
            FileLog.logException(e);
        }
    }

    public void setBounds(int x1, int y1, int x2, int y2) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(x1, y1, x2, y2);
    }

    /**
     * Hashes like the wrapped drawable, or 0 when there is none.
     */
    @Override
    public int hashCode() {
        return drawable != null ? drawable.hashCode() : 0;
    }

}
