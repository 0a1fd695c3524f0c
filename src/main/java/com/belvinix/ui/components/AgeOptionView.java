/*
 * A pill-shaped toggle chip. updateColors rebuilds its look from the theme's header text colour on
 * each selection change: there is always a 1dp outline, filled with that colour and white text
 * when selected, or transparent with accent text when not.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A rounded chip with a label; the selected state fills it.
 */
public class AgeOptionView extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    public AgeOptionView(Context context, CharSequence label) {
        super(context);
        setText(label);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
        background.setCornerRadius(AndroidUtilities.dp(16));
        setBackground(background);
        // The theme colour is read here and on each setSelected, so a theme change shows at the
        // next selection change.
        updateColors();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColors();
    }

    private void updateColors() {
        int accent = ThemeManager.getThemeColor("windowBackgroundHeaderText");
        background.setStroke(AndroidUtilities.dp(1), accent);
        // A colour of 0 is fully transparent, which leaves only the outline.
        background.setColor(isSelected() ? accent : 0);
        setTextColor(isSelected() ? 0xFFFFFFFF : accent);
    }
}
