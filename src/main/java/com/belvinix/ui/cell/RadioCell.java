/*
 * A row with a radio mark on the start side and, beside it, a vertical stack of a title and an
 * optional smaller description. setText sets all three parts, while setDescription, setChecked and
 * setIconColor each change one. There is no onMeasure override, so the row is 12dp + title +
 * description + 12dp tall and grows as the description gets longer.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A radio mark with a text and an optional description below it.
 */
public class RadioCell extends FrameLayout {

    private final RadioButton radioButton;
    private final TextView textView;
    private final TextView descriptionView;

    public RadioCell(Context context) {
        super(context);
        radioButton = new RadioButton(context);
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        FrameLayout.LayoutParams radioParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        radioParams.leftMargin = AndroidUtilities.dp(12);
        radioParams.rightMargin = AndroidUtilities.dp(12);
        // The mark is top-aligned with a 6dp margin, so it stays beside the title when a
        // description makes the row taller.
        radioParams.topMargin = AndroidUtilities.dp(6);
        addView(radioButton, radioParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // The 12dp above and below the text stack set the row's outer spacing, since the cell has
        // no fixed height.
        textLayout.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The 64dp margin on the mark's side leaves room for it; RTL swaps the two margins.
        textParams.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 64);
        textParams.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? 64 : 16);
        addView(textLayout, textParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        textLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descriptionView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        descriptionView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // The description starts hidden, so a row without one reserves no space for it.
        descriptionView.setVisibility(GONE);
        textLayout.addView(descriptionView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text, String description, boolean checked) {
        textView.setText(text);
        setDescription(description);
        radioButton.setChecked(checked);
    }

    /**
     * Null or empty hides the description.
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
        // GONE takes no space, so clearing the description shrinks the row back to the title
        // alone.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked, boolean animated) {
        radioButton.setChecked(checked);
    }

    public boolean isChecked() {
        // Reads the mark itself, so the result is whatever setText or setChecked set last.
        return radioButton.isChecked();
    }

    /**
     * Colours of the mark when unchecked and checked.
     */
    public void setIconColor(int color, int checkedColor) {
        // ColorStateList uses the first entry whose states match. The empty set matches every
        // state, so the checked entry has to stay first or the checked colour would never show.
        radioButton.setButtonTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{checkedColor, color}));
    }
}
