/*
 * A tappable row 48dp tall, with a selector background and one single-line name. The name is
 * ellipsized at the end and aligned to the start side for the layout direction; setText binds it.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A 48dp row with a language name.
 */
public class LanguageCell extends FrameLayout {

    private final TextView textView;

    public LanguageCell(Context context) {
        super(context);
        setBackground(AndroidUtilities.getSelectorDrawable());
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The text fills the cell minus 16dp on each side, so its centre-vertical gravity centres
        // it within the 48dp height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = AndroidUtilities.dp(16);
        params.rightMargin = AndroidUtilities.dp(16);
        addView(textView, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced. The width spec passes through as given, so the row takes
        // whatever width the list measures it with.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), View.MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
