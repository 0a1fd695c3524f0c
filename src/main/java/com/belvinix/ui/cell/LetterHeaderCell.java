/*
 * A box fixed at 54 by 64dp with one large, centred letter. setLetter binds it in upper case.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

/**
 * The letter of a contacts section, drawn by the list beside the section's first row.
 */
public class LetterHeaderCell extends FrameLayout {

    private final TextView textView;

    public LetterHeaderCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        textView.setTypeface(AndroidUtilities.getTypeface(1));
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
        textView.setGravity(Gravity.CENTER);
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLetter(String letter) {
        // Null shows nothing. toUpperCase uses the default locale, so the case mapping follows the
        // device's setting.
        textView.setText(letter != null ? letter.toUpperCase() : "");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced, whatever the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
