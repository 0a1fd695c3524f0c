/*
 * Plays an array of Drawable frames. Each draw2 call draws the current frame stretched to the
 * canvas, then steps the index if getDelay says its wait is over. The wait is an initial hold
 * after start, then the per-frame interval from the subclass frame rate, plus a rest of loopDelay
 * ms between loops when that value is positive. Frames run forward, then either run back down to
 * the first frame or wrap to it, as shouldReverse decides. start does nothing until setFrames has
 * given more than one frame.
 */
package com.belvinix.ui.components.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belvinix.logging.FileLog;

public class BaseFrameAnimation implements FrameAnimation {
    private Drawable frames[];
    private int frameIndex;
    /**
     * Rest in ms between loops; zero or less loops with no rest.
     */
    private int loopDelay = 6000;
    private boolean reversing;
    /**
     * Set when a non-reversing loop wraps to frame 0, so the rest starts on the following step,
     * after frame 0 has been shown.
     */
    private boolean atLoopEnd;
    private boolean running;
    private int holdTime;
    private long holdStart;
    private long lastFrameTime = 0;
    /**
     * Start time of the current rest; 0 means not resting.
     */
    private long restStart = 0;

    public void setFrames(Drawable frames[]) {
        this.frames = frames;
    }

    private void advanceFrame() {
        if (frames == null || frames.length <= 1 || !isPlaying()) {
            return;
        }

        if (getDelay() <= 0) {
            restStart = 0;
            // With 4 frames and reversing, the order is 0,1,2,3,2,1,0. Here frame 0 ends the pass,
            // the index is reset so that it stays 0, and the rest begins.
            if (reversing && frameIndex <= 0) {
                reversing = false;
                frameIndex = -1; // because frameIndex increments at the end of this method and we draw out of frames[frameIndex]
                if (!isLoopDelayZero()) {
                    restStart = System.currentTimeMillis();
                }
            } else if ((!reversing && frameIndex >= frames.length - 1) || atLoopEnd) {
                if (shouldReverse()) {
                    reversing = true;
                } else {
                    frameIndex = -1;
                    if (!isLoopDelayZero()) {
                        if (!atLoopEnd) {
                            atLoopEnd = true;
                        } else {
                            restStart = System.currentTimeMillis();
                            atLoopEnd = false;
                        }
                    }
                }
            }
            lastFrameTime = System.currentTimeMillis();
            frameIndex = reversing ? frameIndex - 1 : frameIndex + 1;
        }
    }

    @Override
    public void start() {
        if (!running && frames != null && frames.length > 1) {
            running = true;
            holdStart = System.currentTimeMillis();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void setColorFilter2(ColorFilter filter) {
        if (frames == null) {
            return;
        }
        for (Drawable frame : frames) {
            frame.setColorFilter(filter);
        }
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    public void setLoopDelay(int loopDelay) {
        this.loopDelay = loopDelay;
    }

    protected int getFrameRate() {
        throw null;
    }

    protected boolean shouldReverse() {
        throw null;
    }


    protected boolean isLoopDelayZero() {
        return loopDelay <= 0;
    }

    /**
     * Get time we need to wait before drawing the frame.
     *
     * @return time in ms
     */
    @Override
    public long getDelay() {
        long currentTime = System.currentTimeMillis();

        // time remaining before the animation starts
        if (holdTime > 0) {
            long delta = currentTime - holdStart;
            if (delta < holdTime) {
                return holdTime - delta;
            } else {
                holdTime = 0;
            }
        }

        if (restStart > 0) {
            return loopDelay - (currentTime - restStart);
        }

        // The frame interval is 1000 / rate ms, with the rate raised to at least 1 to avoid
        // dividing by zero. At 15 fps with 20 ms since the last frame, this returns 66 - 20 = 46.
        long delta = (currentTime - lastFrameTime) - (1000 / Math.max(1, getFrameRate()));
        if (delta < 0) {
            return -delta;
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        return running;
    }

    @Override
    public void draw2(Canvas canvas) {
        if (frames == null || frames.length < 1) {
            return;
        }

        Drawable frame = frames[frameIndex];
        try {
            frame.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            frame.draw(canvas);
        } catch (Exception e) {
            FileLog.logException(e);
        }

        advanceFrame();
    }
}
