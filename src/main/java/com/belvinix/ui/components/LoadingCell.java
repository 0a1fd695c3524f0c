/*
 * Builds an indeterminate spinner at its natural size, centred in the frame. The two setters then
 * recolour or resize that one ProgressBar in place, so they may be called in any order after
 * construction.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred in a FrameLayout. ui.cell.LoadingCell is the same as a list row.
 */
public class LoadingCell extends FrameLayout {

    /**
     * Gets FrameLayout params in the constructor, which setSize relies on when it casts them back.
     */
    private final ProgressBar progressBar;

    public LoadingCell(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setProgressColor(int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * size is in pixels.
     */
    public void setSize(int size) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        params.width = size;
        params.height = size;
        progressBar.setLayoutParams(params);
    }
}
