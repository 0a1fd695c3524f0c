/*
 * Draws a fixed-size pill holding a coin icon and a text label, plus a rotating arc over the icon
 * while spinning. The animation drives itself: each onDraw made while spinning calls
 * updateAnimation, which advances the angles from elapsed wall-clock time and invalidates, so
 * frames keep coming until stopSpinning clears the flag. startSpinning resets the arc to zero
 * length, and it then grows toward its 315° cap as it turns.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.theme.ThemeManager;

public final class CoinSpinnerView extends View {
    private final Drawable coinIcon;
    private final TextPaint textPaint;
    private final Paint arcPaint;
    private final RectF arcRect;
    private String text;
    /**
     * Start angle of the arc in degrees, as passed to drawArc. It wraps back to 0 after passing
     * 360.
     */
    private float rotation;
    /**
     * Arc length in degrees. It is reset to 0 by startSpinning and never grows past 315.
     */
    private float sweep;
    private boolean spinning;
    /**
     * Wall-clock time of the previous animation step, in milliseconds.
     */
    private long lastFrameTime;

    public CoinSpinnerView(Context context) {
        super(context);
        
        coinIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_coin_gold);
        
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtilities.dpf(14));
        textPaint.setTypeface(AndroidUtilities.getTypeface(1));
        textPaint.setColor(Color.parseColor("#FFB31F"));
        
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(AndroidUtilities.dpf(2.5f));
        arcPaint.setColor(Color.parseColor("#67bb43"));
        
        arcRect = new RectF();
        sweep = 315f; // 0.875 * 360
        
        setElevation(AndroidUtilities.dpf(2));
        setOutlineProvider(new RoundOutlineProvider(AndroidUtilities.dpf(32)));
        setClipToOutline(true);
        setBackgroundColor(ThemeManager.getThemeColor("windowBackground2"));
        
        if (coinIcon != null) {
            coinIcon.setBounds(0, 0, AndroidUtilities.dp(24), AndroidUtilities.dp(24));
        }
    }

    private final void updateAnimation() {
        if (!spinning) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long dt = currentTime - lastFrameTime;
        // Caps each step at 17 ms, about one 60 Hz frame. A long gap then advances the arc by only
        // one frame's worth. One such gap is the first frame after startSpinning, which does not
        // reset lastFrameTime.
        if (dt > 17) {
            dt = 17;
        }
        lastFrameTime = currentTime;
        // Rotation advances 360° per 1500 ms, or 0.24° per ms, and sweep grows at half that rate.
        // A 16 ms frame adds 3.84° to rotation and 1.92° to sweep, so an arc starting at 0 reaches
        // the 315° cap after about 164 such frames.
        sweep += (dt * 360f / 1500f) / 2f;
        if (sweep > 315f) {
            sweep = 315f;
        }
        rotation += (dt * 360f / 1500f);
        if (rotation > 360f) {
            rotation = 0f;
        }
        invalidate();
    }

    public final void startSpinning() {
        // The early return keeps a repeated call from resetting the arc while it is already
        // spinning.
        if (spinning) {
            return;
        }
        spinning = true;
        rotation = 0f;
        sweep = 0f;
        invalidate();
    }

    public final void stopSpinning() {
        // With the flag cleared, onDraw stops calling updateAnimation, and the redraw omits the
        // arc.
        spinning = false;
        invalidate();
    }

    public final String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Places the icon 8 dp from the left and centres it vertically. The offset subtracts 24 dp
        // because the constructor gives the icon 24×24 dp bounds.
        canvas.translate(AndroidUtilities.dpf(8f), (getMeasuredHeight() - AndroidUtilities.dpf(24f)) / 2f);
        if (coinIcon != null) {
            coinIcon.draw(canvas);
        }
        canvas.restore();
        if (text != null) {
            float textX = AndroidUtilities.dpf(40f);
            // The text baseline sits 24 dp from the top, and the text starts just right of the
            // icon.
            float textY = AndroidUtilities.dpf(10f) + AndroidUtilities.dpf(14f);
            canvas.drawText(text, textX, textY, textPaint);
        }
        if (spinning) {
            float circleSize = AndroidUtilities.dpf(22f);
            // A 22 dp circle starting at 9.5 dp is centred at 20.5 dp, which puts the arc close
            // around the icon centred at 20 dp.
            float left = AndroidUtilities.dpf(9.5f);
            float top = (getMeasuredHeight() - circleSize) / 2f;
            arcRect.set(left, top, left + circleSize, top + circleSize);
            canvas.drawArc(arcRect, rotation, sweep, false, arcPaint);
            // Called after drawing; its invalidate requests the next frame, which keeps the loop
            // going.
            updateAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always measures 88×40 dp.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(88), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY)
        );
    }

    public final void setText(String str) {
        this.text = str;
        invalidate();
    }
}
