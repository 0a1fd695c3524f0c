/*
 * Horizontal container that paints its own rounded purple background behind its children.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.belvinix.AndroidUtilities;

public final class CountdownPill extends LinearLayout {
    private final Paint paint;

    CountdownPill(PromoBanner promoBanner, Context context) {
        super(context);
        Paint paint = new Paint(1);
        paint.setColor(Color.parseColor("#6718F5"));
        this.paint = paint;
        // ViewGroups skip onDraw by default; clearing this flag is what makes the onDraw below run
        // at all.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are dispatched, so this 8dp rounded rectangle stays
        // beneath the timer text and close icon.
        canvas.drawRoundRect(0.f, 0.f, (float)getMeasuredWidth(), (float)getMeasuredHeight(), AndroidUtilities.dpf(8), AndroidUtilities.dpf(8), this.paint);
    }
}
