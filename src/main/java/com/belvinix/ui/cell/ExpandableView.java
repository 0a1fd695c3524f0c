/*
 * Base list view that gives subclasses an empty reset hook and a helper that places a drawable
 * from an origin and a size.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A list cell drawn by hand, whose content may grow and shrink. reset is called when the cell is
 * rebound and drops what the last binding left.
 */
public class ExpandableView extends View {

    public ExpandableView(Context context) {
        super(context);
    }

    protected void reset() {
    }

    /**
     * Turns a width and height into right and bottom edges: x 10 and w 20 give left 10 and right
     * 30. A null drawable is skipped.
     */
    protected static void setDrawableBounds(Drawable drawable, int x, int y, int w, int h) {
        if (drawable != null) {
            drawable.setBounds(x, y, x + w, y + h);
        }
    }
}
