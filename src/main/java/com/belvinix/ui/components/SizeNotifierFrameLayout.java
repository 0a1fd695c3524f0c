/*
 * Measures how far the window's visible frame falls short of the root view's height, keeps that as
 * the keyboard height, and lays the view out again when it changes. It can also hide its children
 * in a strip at the bottom. notifyHeightChanged reads the window on every call and compares the
 * result with the stored height, so repeated calls with no change do nothing.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.belvinix.AndroidUtilities;

/**
 * FrameLayout that knows how much of its window the soft keyboard covers. Subclasses call
 * notifyHeightChanged from onLayout; a changed height triggers one more layout pass.
 */
public class SizeNotifierFrameLayout extends FrameLayout {

    private final Rect rect = new Rect();
    private int keyboardHeight;
    private int bottomClip;
    private boolean withoutWindow;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Set when the view is not laid out by its window's visible frame, so no keyboard is measured.
     */
    public void setWithoutWindow(boolean value) {
        withoutWindow = value;
    }

    /**
     * Pixels at the bottom that are not drawn; 0 draws everything.
     */
    public void setBottomClip(int value) {
        if (bottomClip != value) {
            bottomClip = value;
            invalidate();
        }
    }

    public void notifyHeightChanged() {
        int height = 0;
        if (!withoutWindow) {
            View rootView = getRootView();
            getWindowVisibleDisplayFrame(rect);
            // Example: a 2000px root view, a visible frame from 60 to 1200 and a 60px status bar
            // give 1940 - 1140 = 800px of keyboard.
            int usableViewHeight = rootView.getHeight() - (rect.top != 0 ? AndroidUtilities.statusBarHeight : 0);
            // A visible frame taller than the usable height would give a negative value, which is
            // clamped to 0.
            height = Math.max(0, usableViewHeight - (rect.bottom - rect.top));
        }
        if (height != keyboardHeight) {
            keyboardHeight = height;
            // Posted rather than called, because this runs from onLayout; the new layout pass
            // starts after the current one ends.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (bottomClip != 0) {
            canvas.save();
            // Only the children are clipped. With a measured height of 1000 and bottomClip 200,
            // nothing from them shows below y 800.
            canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight() - bottomClip);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
