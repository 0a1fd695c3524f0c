/*
 * Adds playback control and the wait before the next frame to CanvasDrawable.
 */
package com.belvinix.ui.components.animation;

public interface FrameAnimation extends CanvasDrawable {
    void start();
    void stop();
    long getDelay();
    boolean isPlaying();
}
