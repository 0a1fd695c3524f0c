/*
 * A single text row: setText sets the label and whether a divider is wanted, and onDraw paints
 * that line along the bottom pixel row.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A full-width text row acting as a button, with an optional divider below.
 */
public class ButtonCell extends FrameLayout {

    private final TextView textView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    public ButtonCell(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this call the divider would never appear.
        setWillNotDraw(false);
        dividerPaint.setColor(ThemeManager.getThemeColor("divider"));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        textView.setSingleLine(true);
        // Text starts on the reading-direction side: right in RTL locales, left otherwise.
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = AndroidUtilities.dp(16);
        params.rightMargin = AndroidUtilities.dp(16);
        addView(textView, params);
    }

    public void setText(String text, boolean divider) {
        textView.setText(text);
        needDivider = divider;
        // Redrawn so that a change of the divider flag shows even when the text is the same.
        invalidate();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row and inset 16dp at both ends to line up with the text
            // margins.
            canvas.drawLine(AndroidUtilities.dp(16), getMeasuredHeight() - 1, getMeasuredWidth() - AndroidUtilities.dp(16), getMeasuredHeight() - 1, dividerPaint);
        }
    }
}
