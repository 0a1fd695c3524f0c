/*
 * Draws a 6dp-radius dot whose opacity pulses down to zero and back up, 400 ms per half. It
 * redraws every frame because onDraw invalidates itself.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.belvinix.AndroidUtilities;

public class FadingDotView extends View {
    private float alpha;
    private boolean fadingOut;
    private long lastTime;
    private Paint paint = new Paint(1);

    public FadingDotView(Context context) {
        super(context);
        paint.setColor(-833699);
    }

    public void restart() {
        alpha = 1.0f;
        lastTime = System.currentTimeMillis();
        fadingOut = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha is applied before this frame's update, so the dot that is drawn shows the previous
        // step's value.
        paint.setAlpha((int) (alpha * 255.0f));
        long elapsed = System.currentTimeMillis() - lastTime;
        if (!fadingOut) {
            // Example: 16 ms since the last frame lowers alpha by 16/400 = 0.04. A draw without
            // restart measures from time 0, so the clamp below snaps alpha to 0.
            alpha -= ((float) elapsed) / 400.0f;
            if (alpha <= 0.0f) {
                alpha = 0.0f;
                fadingOut = true;
            }
        } else {
            alpha += ((float) elapsed) / 400.0f;
            if (alpha >= 1.0f) {
                alpha = 1.0f;
                fadingOut = false;
            }
        }
        lastTime = System.currentTimeMillis();
        canvas.drawCircle(AndroidUtilities.dp(6.0f), AndroidUtilities.dp(6.0f), AndroidUtilities.dp(6.0f), paint);
        invalidate();
    }
}
