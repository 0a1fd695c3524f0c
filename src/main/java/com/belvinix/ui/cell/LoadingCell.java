/*
 * Forces the superclass loading view to the parent's full width and exactly 54dp tall. The
 * superclass is named with its package because it shares this class's simple name.
 */
package com.belvinix.ui.cell;

import android.content.Context;

import com.belvinix.AndroidUtilities;

/**
 * The loading row at the end of a list: ui.components.LoadingCell, full width and 54dp tall.
 */
public class LoadingCell extends com.belvinix.ui.components.LoadingCell {

    public LoadingCell(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY));
    }
}
