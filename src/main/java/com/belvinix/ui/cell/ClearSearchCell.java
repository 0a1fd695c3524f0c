/*
 * Builds a header row of two text views on opposite sides, which swap in RTL locales. setText sets
 * the title, setRightText sets the end text, and onMeasure fixes the height so both sit vertically
 * centred in it.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

/**
 * Section header of the rooms and search lists: a title at the start and an optional text at the
 * end (for example "All").
 */
public class ClearSearchCell extends FrameLayout {

    private final TextView textView;
    private final TextView rightTextView;

    public ClearSearchCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(AndroidUtilities.getTypeface(1));
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The title is bold, on the reading-direction start side, with 16dp side margins.
        addView(textView, LayoutHelper.createFrame(-2, -1, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 16, 0, 16, 0));

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightTextView.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
        rightTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        // Hidden until setRightText gives it a non-null text.
        rightTextView.setVisibility(View.GONE);
        addView(rightTextView, LayoutHelper.createFrame(-2, -1, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 16, 0, 16, 0));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * null hides the end text.
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
        // An empty string still shows the view; only null hides it.
        rightTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full width and always 40dp high, whatever the parent asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }
}
