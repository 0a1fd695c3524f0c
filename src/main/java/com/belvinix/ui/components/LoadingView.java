/*
 * Fills the frame with the theme's window background and centres one LoadingCell in it, tinted
 * with the theme's progress colour. Both colours are read once in the constructor, so an existing
 * view keeps the colours of the theme that was current then.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belvinix.ui.theme.ThemeManager;

/**
 * Placeholder shown while a list waits for its first rows: a centred spinner on the window
 * background.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getThemeColor("windowBackground2"));
        LoadingCell spinner = new LoadingCell(context);
        spinner.setProgressColor(ThemeManager.getThemeColor("windowBackgroundProgress"));
        addView(spinner, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
