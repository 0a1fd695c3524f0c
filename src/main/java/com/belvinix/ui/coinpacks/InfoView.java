/*
 * Builds a centered, fixed-width column that stacks an icon, a bold title and a subtitle with
 * wider line spacing. The three setters fill these parts later.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

public class InfoView extends FrameLayout {
    private TextView titleView;
    private ImageView iconView;
    private TextView subtitleView;

    public InfoView(Context context) {
        super(context);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(iconView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        titleView = new TextView(context);
        titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER);
        // The title uses the same typeface call as the labels in SelectionBar.
        titleView.setTypeface(AndroidUtilities.getTypeface(1));
        container.addView(titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 14, 16, 0));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        // Each subtitle line is 1.2 times the font size with no fixed extra spacing, which gives
        // wrapped subtitles more room between lines.
        subtitleView.setLineSpacing(0, 1.2F);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setGravity(Gravity.CENTER);
        // The side margins of 16 keep the subtitle off the column edges, and the bottom margin of
        // 22 pads the whole block below it.
        container.addView(subtitleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 4, 16, 22));
        // The column is 312 wide and centered in the frame, so long titles and subtitles wrap
        // inside that width instead of taking the parent's width.
        addView(container, LayoutHelper.createFrame(312, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * This sets only the subtitle; the heading is set through setTitle.
     */
    public void setText(CharSequence text) {
        subtitleView.setText(text);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
