/*
 * A blank view that draws nothing, fills the width its parent offers and is exactly as tall as the
 * pixel value last given to setHeight, which is 0 until then.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.view.View;

/**
 * An empty row of a set height.
 */
public class SpacerCell extends View {

    private int height;

    public SpacerCell(Context context) {
        super(context);
    }

    /**
     * height is in pixels.
     */
    public void setHeight(int value) {
        // Skipping an unchanged value avoids asking for a layout pass that would change nothing.
        if (height != value) {
            height = value;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
