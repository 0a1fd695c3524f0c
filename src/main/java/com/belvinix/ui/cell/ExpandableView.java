package com.belvinix.ui.cell;

import android.content.Context;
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
}
