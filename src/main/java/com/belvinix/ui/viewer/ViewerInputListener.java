/*
 * Contract for a component that handles double taps and key events, reports clip bounds and
 * scrollability, and reacts to hide, reset and destroy.
 */
package com.belvinix.ui.viewer;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ViewerInputListener {
    boolean onDoubleTap(MotionEvent event);
    int getClipLeft();
    int getClipTop();
    int getClipRight();
    int getClipBottom();
    void onDestroy();
    void onReset();
    boolean isScrollable();
    void onHide();

    boolean onKeyEvent(KeyEvent event);
}
