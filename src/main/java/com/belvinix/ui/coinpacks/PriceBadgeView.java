/*
 * Text view that paints a rounded orange rectangle with 6 dp corners over its whole measured area
 * and then draws its own text on top of it.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.belvinix.AndroidUtilities;

public final class PriceBadgeView extends androidx.appcompat.widget.AppCompatTextView {
    private final Paint paint;

    PriceBadgeView(PromoPanelView promoPanelView, Context context) {
        super(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners.
        Paint paint = new Paint(1);
        paint.setColor(Color.parseColor("#FFB31F"));
        this.paint = paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super.onDraw so the text ends up above it.
        canvas.drawRoundRect(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), AndroidUtilities.dpf(6.0f), AndroidUtilities.dpf(6.0f), this.paint);
        super.onDraw(canvas);
    }
}
