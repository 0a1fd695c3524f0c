/*
 * Draws three dots in a row whose radii swell and shrink one after another. The animation is
 * driven from draw: each draw calls scheduleNextFrame, which either advances the phases and
 * invalidates, leading to another draw, or retries in 100 ms while an animation is in progress
 * elsewhere. start begins the loop. stop resets the timing and clears running, so the loop ends at
 * the next draw.
 */
package com.belvinix.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;

import com.belvinix.AndroidUtilities;
import com.belvinix.NotificationCenter;
import com.belvinix.ui.theme.ThemeManager;

public class LoadingDotsDrawable extends AnimatedDrawable {
    /**
     * Per-dot start offsets in milliseconds, which make the dots pulse in sequence.
     */
    private float[] delays;
    /**
     * Elapsed milliseconds for each dot in its current cycle.
     */
    private float[] phases;
    /**
     * Dot radii in dp, ranging from 1.33 to 2.33.
     */
    private float[] scales;
    private boolean small;
    private long lastTime;
    private boolean running;

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }

    public LoadingDotsDrawable() {
        this.small = false;
        this.scales = new float[3];
        this.delays = new float[]{0.0f, 150.0f, 300.0f};
        this.phases = new float[]{0.0f, 0.0f, 0.0f};
        this.lastTime = 0L;
        this.running = false;
    }

    // Postpones frames while an animation is in progress elsewhere
    private void scheduleNextFrame() {
        if (!this.running) {
            return;
        }
        if (!NotificationCenter.getInstance().isAnimationInProgress()) {
            this.advanceFrame();
        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    scheduleNextFrame();
                }
            }, 100L);
        }
    }

    private void advanceFrame() {
        final long now = System.currentTimeMillis();
        long dt = now - this.lastTime;
        this.lastTime = now;
        // Caps a step at 50 ms, so a long pause does not skip a whole pulse.
        if (dt > 50L) {
            dt = 50L;
        }
        for (int i = 0; i < 3; ++i) {
            final float[] phases = this.phases;
            final int n = i;
            phases[n] += dt;
            // Time since the dot's delay, p, selects the stage: 0 to 320 ms grows, 320 to 640 ms
            // shrinks, and the dot then rests until 800 ms. At that point its phase and delay
            // reset to 0. For example, dot 2 starts at 300 ms and peaks at 620 ms. Each dot resets
            // at its own moment (dot 1 at 950 ms, 150 ms after dot 0), which keeps the stagger
            // after the delays are zeroed.
            float p = this.phases[i] - this.delays[i];
            if (p > 0.0f) {
                if (p <= 320.0f) {
                    final float scaleP = p / 320.0f;
                    final float interp = AndroidUtilities.defaultInterpolator.getInterpolation(scaleP);
                    this.scales[i] = interp + 1.33f;
                }
                else if (p <= 640.0f) {
                    p = (p - 320.0f) / 320.0f;
                    this.scales[i] = 1.0f - AndroidUtilities.defaultInterpolator.getInterpolation(p) + 1.33f;
                }
                else if (p >= 800.0f) {
                    this.phases[i] = 0.0f;
                    this.delays[i] = 0.0f;
                    this.scales[i] = 1.33f;
                }
                else {
                    this.scales[i] = 1.33f;
                }
            }
            else {
                this.scales[i] = 1.33f;
            }
        }
        this.invalidateSelf();
    }

    @Override
    public void start() {
        // Seeding lastTime keeps the first step small.
        this.lastTime = System.currentTimeMillis();
        this.running = true;
        this.invalidateSelf();
    }

    @Override
    public void stop() {
        for (int i = 0; i < 3; ++i) {
            this.phases[i] = 0.0f;
            this.scales[i] = 1.33f;
        }
        // Restores the initial offsets that advanceFrame zeroed, so the next start staggers the
        // dots again.
        this.delays[0] = 0.0f;
        this.delays[1] = 150.0f;
        this.delays[2] = 300.0f;
        this.running = false;
    }

    @Override
    public void draw(final Canvas canvas) {
        final int y = AndroidUtilities.dp(this.small ? 9.5f : 10.3f) + this.getBounds().top;
        // checkPaint is a shared static paint, so its alpha is forced to full on every draw.
        ThemeManager.checkPaint.setAlpha(255);
        final Rect bounds = this.getBounds();
        // The dots sit 6 dp apart at 3, 9 and 15 dp. Multiplying the scale by density turns it
        // into a radius in pixels.
        canvas.drawCircle((float)(bounds.left + AndroidUtilities.dp(3.0f)), (float)y, this.scales[0] * AndroidUtilities.density, ThemeManager.checkPaint);
        canvas.drawCircle((float)(bounds.left + AndroidUtilities.dp(9.0f)), (float)y, this.scales[1] * AndroidUtilities.density, ThemeManager.checkPaint);
        canvas.drawCircle((float)(bounds.left + AndroidUtilities.dp(15.0f)), (float)y, this.scales[2] * AndroidUtilities.density, ThemeManager.checkPaint);
        // Continues the animation loop after each frame is drawn.
        this.scheduleNextFrame();
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(18.0f);
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(18.0f);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(final int n) {
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
    }
}
