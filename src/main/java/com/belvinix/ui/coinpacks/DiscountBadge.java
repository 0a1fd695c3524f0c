/*
 * Text view that paints its own amber background with 6dp rounded corners.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvinix.AndroidUtilities;

public final class DiscountBadge extends AppCompatTextView {
    private final Paint paint;

    DiscountBadge(PromoBanner promoBanner, Context context) {
        super(context);
        Paint paint = new Paint(1);
        paint.setColor(Color.parseColor("#FFB31F"));
        this.paint = paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is drawn before super.onDraw so the label's text lands on top of it;
        // reversing the order would cover the text.
        canvas.drawRoundRect(0.f, 0.f, (float)getMeasuredWidth(), (float)getMeasuredHeight(), AndroidUtilities.dpf(6), AndroidUtilities.dpf(6), this.paint);
        super.onDraw(canvas);
    }
}
