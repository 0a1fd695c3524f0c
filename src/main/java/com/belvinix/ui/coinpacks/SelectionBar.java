/*
 * Draws a themed bar with three single-line bold labels pinned to the start, the center and the
 * end. Only the start label gets text here, an upper-cased localized Cancel; callers fill the
 * other two through the public fields.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

public class SelectionBar extends FrameLayout {
    /**
     * The labels are public so callers can set their text and click handlers directly, because the
     * class has no setters.
     */
    public TextView leftLabel;
    public TextView centerLabel;
    public TextView rightLabel;

    public SelectionBar(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getThemeColor("wardrobeSelectedBarBackground"));
        leftLabel = new TextView(context);
        // Each label is held to one line, so long text cannot make the bar taller.
        leftLabel.setSingleLine();
        leftLabel.setMaxLines(1);
        leftLabel.setText(LocaleController.getString("Cancel", R.string.Cancel).toUpperCase());
        leftLabel.setTextColor(ThemeManager.getThemeColor("wardrobeSelectedBarLeftText"));
        leftLabel.setTypeface(AndroidUtilities.getTypeface(1));
        // The 16 by 15 dp padding enlarges each label's touch area. With wrap-content heights, the
        // bar ends up as tall as one text line plus 30 dp.
        leftLabel.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(15), AndroidUtilities.dp(16), AndroidUtilities.dp(15));
        addView(leftLabel, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        centerLabel = new TextView(context);
        centerLabel.setSingleLine();
        centerLabel.setMaxLines(1);
        centerLabel.setTextColor(ThemeManager.getThemeColor("wardrobeSelectedBarCenterText"));
        centerLabel.setTypeface(AndroidUtilities.getTypeface(1));
        centerLabel.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(15), AndroidUtilities.dp(16), AndroidUtilities.dp(15));
        // The center label is centered in the whole bar, so its position does not depend on how
        // wide the side labels are.
        addView(centerLabel, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightLabel = new TextView(context);
        rightLabel.setSingleLine();
        rightLabel.setMaxLines(1);
        rightLabel.setTextColor(ThemeManager.getThemeColor("wardrobeSelectedBarRightText"));
        rightLabel.setTypeface(AndroidUtilities.getTypeface(1));
        rightLabel.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(15), AndroidUtilities.dp(16), AndroidUtilities.dp(15));
        addView(rightLabel, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }
}
