/*
 * A row 48dp tall with single-line, ellipsized text and a radio mark on the end side; both sides
 * swap for RTL. setText, setTextAndCheck and bind all set the text and the mark together, while
 * setChecked changes only the mark.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A 48dp row with a text and a radio mark at the end. setText, setTextAndCheck and bind are one
 * call: the text and whether the mark is set.
 */
public class OptionRowView extends FrameLayout {

    private final TextView textView;
    private final RadioButton radioButton;

    public OptionRowView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
        // The 56dp margin on the mark's side keeps the text clear of the radio. In RTL the mark is
        // on the left, so the wide margin moves there.
        textParams.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 56 : 16);
        textParams.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 56);
        addView(textView, textParams);

        radioButton = new RadioButton(context);
        // The mark is neither clickable nor focusable, so taps reach the row instead of toggling
        // it. Its state changes only through the methods below.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        FrameLayout.LayoutParams radioParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        radioParams.leftMargin = AndroidUtilities.dp(12);
        radioParams.rightMargin = AndroidUtilities.dp(12);
        addView(radioButton, radioParams);
    }

    public void setText(String text, boolean checked) {
        textView.setText(text);
        radioButton.setChecked(checked);
    }

    public void setTextAndCheck(String text, boolean checked) {
        setText(text, checked);
    }

    public void bind(String text, boolean checked) {
        setText(text, checked);
    }

    public void setChecked(boolean checked, boolean animated) {
        radioButton.setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the parent's size forced to EXACTLY and the height is exactly 48dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }
}
