/*
 * Animates a block of text in three phases of progress. First it slides from startX to the left
 * edge. Then it slides to the horizontal center while a rounded background fades in. Finally both
 * shrink and fade together toward the end point. prepareText must run first to build the layout
 * and store the positions and text size, because onDraw draws nothing while the layout is null or
 * once progress reaches 1.
 */
package com.belvinix.ui.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.Keep;

import com.belvinix.AndroidUtilities;

public class TextAnimationView extends View {

    private TextPaint textPaint;
    private StaticLayout layout;

    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;

    private int textWidth;
    private int textHeight;

    private float progress;

    private Paint bgPaint;

    public TextAnimationView(Context context) {
        super(context);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtilities.dp(16.0f));
        textPaint.setColor(0xffffffff);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xff0075ff);
    }

    /**
     * Measures the text at the given wrap width. textWidth is the widest actual line, not the wrap
     * width. If construction throws, the exception is swallowed and the previous layout, or null,
     * stays in place.
     */
    public void prepareText(CharSequence text, int width, float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        try {
            // The layout holds this same paint, and onDraw changes its size every frame, so the
            // size is reset to 16 sp before measuring.
            textPaint.setTextSize(AndroidUtilities.sp(16.0f));
            layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textHeight = layout.getHeight();
            textWidth = 0;
            for (int a = 0; a < layout.getLineCount(); a++) {
                textWidth = Math.max(textWidth, (int) layout.getLineWidth(a));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only moves the target point; the next frame in the final phase reads the new values.
     */
    public void setEndPosition(float x, float y) {
        endX = x;
        endY = y;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Keep
    public float setProgress() {
        return progress;
    }

    @Keep
    public void setProgress(float value) {
        if (progress == value) {
            return;
        }
        progress = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 1 || layout == null) {
            return;
        }

        float scale = 1;
        float width = getMeasuredWidth();
        float x;
        float y = startY;
        int alpha = 255;
        if (progress <= 0.2f) {
            // Moves x from startX to 0. At progress 0.1, p is the interpolated value of 0.5.
            float p = AndroidUtilities.fadeInterpolator.getInterpolation(progress / 0.2f * 1);
            x = startX - p * startX;
        } else {
            // the background fades in while the text moves to the center, then shrinks towards the end position
            float p;
            int bgAlpha;
            if (progress <= 0.4f) {
                p = AndroidUtilities.moveInterpolator.getInterpolation((progress - 0.2f) / 0.2f * 1);
                // With a width of 400 and a textWidth of 200, the text's centered left edge is
                // 100, which x reaches when p is 1.
                float centerX = (width - textWidth) / 2.0f;
                x = centerX * p;
                bgAlpha = (int) (255 * p);
            } else {
                // Fraction of the final 60% of progress. It moves the text to the end point and
                // lowers scale and alpha together to 0, while p stays at 1.
                float move = AndroidUtilities.moveInterpolator.getInterpolation((progress - 0.4f) / 0.6f * 1);
                float centerX = (width - textWidth) / 2.0f;
                x = centerX + (endX - centerX) * move;
                y = startY + (this.endY - startY) * move;
                bgAlpha = (int) (255 - move * 255);
                alpha = bgAlpha;
                scale = 1.0f - move;
                p = 1.0f;
            }
            float padding = AndroidUtilities.sp(15.0f) * scale;
            // When p is 1 the right edge is x + padding + textWidth*scale, for example 100 + 15 +
            // 200 = 315. While p is below 1 the background extends further right.
            float bgX2 = x + padding + width - (width - textWidth * scale) * p;
            float bgY2 = textHeight * scale + (y + padding);
            float r = padding * 2.0f * p;
            bgPaint.setAlpha(bgAlpha);
            canvas.drawRoundRect((x - padding) * p, y - padding, bgX2, bgY2, r, r, bgPaint);
            if (scale < 1) {
                // Lifts the text upward as it shrinks.
                y -= (textHeight - AndroidUtilities.sp(16.0f) * scale) * (1 - scale);
            }
        }
        textPaint.setAlpha(alpha);
        // The size is set on every frame because the layout draws with this shared paint.
        textPaint.setTextSize(AndroidUtilities.sp(16.0f) * scale);
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }
}
