/*
 * Gives every animation and size hook an empty default, so callers can invoke any of them on any
 * subclass. Drawable's abstract members are left for the subclasses to implement.
 */
package com.belvinix.ui.components;

import android.graphics.drawable.Drawable;

/**
 * The base of the small animated drawables (LoadingDotsDrawable, SpinnerDrawable): each overrides
 * the start, stop and size members of its own kind, the others do nothing.
 */
public abstract class AnimatedDrawable extends Drawable {

    public void start() {
    }

    public void stop() {
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

    public void setSmall(boolean small) {
    }

    public void setCompact(boolean compact) {
    }
}
