/*
 * Animated drawable of three concentric 70-degree arcs that grow outward from the left edge of its
 * bounds. The innermost arc fades in and the outermost fades out, so the motion repeats without a
 * visible jump. Each draw calls advance while animating, which moves progress forward and asks for
 * the next frame.
 */
package com.belvinix.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

public class SpinnerDrawable extends AnimatedDrawable {
    private RectF arcBounds = new RectF();
    private boolean compact = false;
    private long lastFrameTime = 0;
    private boolean animating = false;
    private float progress;

    private void advance() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastFrameTime;
        lastFrameTime = currentTimeMillis;
        // Capping each step at 50 ms (progress 0.0625) stops a long pause from making the arcs
        // jump. It also means the loop below runs at most once.
        if (elapsed > 50) {
            elapsed = 50;
        }
        this.progress += ((float) elapsed) / 800.0f;
        while (this.progress > 1.0f) {
            this.progress -= 1.0f;
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(14.0f);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(12.0f);
    }

    @Override
    public void startAnimation() {
        lastFrameTime = System.currentTimeMillis();
        animating = true;
        invalidateSelf();
    }

    @Override
    public void stopAnimation() {
        // Progress is kept, so a later start resumes from the same frame.
        animating = false;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Vertical placement uses the intrinsic height plus 1dp when compact or 2dp otherwise, not
        // bounds.top.
        canvas.translate((float) bounds.left, ((float) getIntrinsicHeight()) / 2.0f + AndroidUtilities.dp(compact ? 1.0f : 2.0f));
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                // Alpha is written on a paint shared through ThemeManager, and the paint is left
                // at the last arc's value after drawing.
                ThemeManager.clockStrokePaint.setAlpha((int) (this.progress * 255.0f));
            } else if (i == 2) {
                ThemeManager.clockStrokePaint.setAlpha((int) ((1.0f - this.progress) * 255.0f));
            } else {
                ThemeManager.clockStrokePaint.setAlpha(255);
            }
            float f = ((float) i) * AndroidUtilities.dp(4.0f);
            // Example: progress 0.5 gives radii of 2, 6 and 10dp, with alphas of 127, 255 and 127.
            float f2 = f + (AndroidUtilities.dp(4.0f) * this.progress);
            this.arcBounds.set(-f2, -f2, f2, f2);
            canvas.drawArc(this.arcBounds, -35.0f, 70.0f, false, ThemeManager.clockStrokePaint);
        }
        canvas.restore();
        if (animating) {
            advance();
        }
    }

    @Override
    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
