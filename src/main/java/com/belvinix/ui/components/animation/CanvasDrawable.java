/*
 * Lets animations and single drawables be filtered and drawn onto a canvas alike.
 */
package com.belvinix.ui.components.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

public interface CanvasDrawable {
    public void setColorFilter2(ColorFilter filter);

    public void draw2(Canvas canvas);

}
