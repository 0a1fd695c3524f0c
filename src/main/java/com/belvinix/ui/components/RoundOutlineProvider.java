/*
 * Gives a view a rounded-rectangle outline that covers its measured size, with corners set by the
 * radius passed in.
 */
package com.belvinix.ui.components;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
public final class RoundOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public RoundOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (outline != null) {
            // Measured size, not laid-out size, is used, so the outline follows the last measure.
            outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), this.radius);
        }
    }
}
