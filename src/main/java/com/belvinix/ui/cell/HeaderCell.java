/*
 * A row fixed at 48dp holding one title TextView. The title is aligned to the start side for the
 * current layout direction and inset 16dp on both sides.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * Section title of a settings list.
 */
public class HeaderCell extends FrameLayout {

    private final TextView textView;

    public HeaderCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(AndroidUtilities.getTypeface(1));
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 40dp text height plus its 8dp top margin fill the 48dp the cell measures to, so the
        // title sits in the lower part of the row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(40), Gravity.TOP);
        params.leftMargin = AndroidUtilities.dp(16);
        params.rightMargin = AndroidUtilities.dp(16);
        params.topMargin = AndroidUtilities.dp(8);
        addView(textView, params);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 48dp whatever the content, so a long title stays inside the 40dp
        // text box instead of growing the row.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }
}
