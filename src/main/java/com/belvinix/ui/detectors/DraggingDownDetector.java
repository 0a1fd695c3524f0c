/*
 * Tracks one gesture from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, reporting the downward offset
 * on each move and deciding the outcome at release. Events are consumed while tracking, even when
 * no listener is set.
 */
package com.belvinix.ui.detectors;

import android.view.MotionEvent;

/**
 * Follows one vertical drag. While the finger is below where it went down, the listener gets the
 * offset; releasing further down than the threshold reports a dismiss, otherwise the offset goes
 * back to 0.
 */
public class DraggingDownDetector {

    public interface OnListener {
        void setDownY(float y);

        void onDraggedDown();
    }

    private final float threshold;
    private OnListener listener;
    private float startY;
    private boolean tracking;

    public DraggingDownDetector(float threshold) {
        this.threshold = threshold;
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                tracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking && listener != null) {
                    // Upward movement is clamped, so a finger above its starting point reports 0.
                    listener.setDownY(Math.max(0, event.getY() - startY));
                }
                // A move that arrives without a preceding down is not claimed.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                if (listener != null) {
                    // With threshold 100 and a down at y 50, an up at 180 is 130 past the start
                    // and dismisses. A cancel always snaps back to 0, however far the finger went.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - startY > threshold) {
                        // No reset to 0 is sent here, so the listener keeps the last offset it
                        // got.
                        listener.onDraggedDown();
                    } else {
                        listener.setDownY(0);
                    }
                }
                return true;
        }
        return false;
    }
}
