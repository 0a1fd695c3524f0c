/*
 * Binds a clothes set to a cell. bind keeps the set and its checked state and updates the name and
 * the check mark, while setDrawProgress toggles the centred spinner independently, so the caller
 * controls it separately from binding.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinix.avatar.chat.R;
import com.belvinix.schema.ClothesSetCovered;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A clothes set in a list: its name, a check mark when it is checked, and a spinner while a change
 * to it is on its way.
 */
public class ClothesSetCell extends FrameLayout {

    private final TextView nameView;
    private final ImageView checkView;
    private final ProgressBar progressView;
    private ClothesSetCovered clothesSet;
    private boolean checked;

    public ClothesSetCell(Context context) {
        super(context);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setTextColor(ThemeManager.getThemeColor("wardrobeClothesText"));
        nameView.setSingleLine(true);
        // The name sits along the bottom edge, leaving the top corner to the check mark.
        addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 8, 6));
        checkView = new ImageView(context);
        checkView.setImageResource(R.drawable.ic_check);
        checkView.setColorFilter(ThemeManager.getThemeColor("wardrobeClothesCheckbox"));
        checkView.setVisibility(GONE);
        // A 24dp check mark in the top end corner, tinted with the theme colour.
        addView(checkView, LayoutHelper.createFrame(24, 24, Gravity.TOP | Gravity.END, 0, 4, 4, 0));
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, LayoutHelper.createFrame(24, 24, Gravity.CENTER));
    }

    public void bind(ClothesSetCovered set, boolean checked) {
        clothesSet = set;
        this.checked = checked;
        // A set without clothes shows an empty name.
        nameView.setText(set.clothes != null ? set.clothes.name : "");
        // checked is kept so that isChecked can answer without reading the view.
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }

    public ClothesSetCovered getClothesSet() {
        return clothesSet;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDrawProgress(boolean value) {
        // Independent of bind, so rebinding leaves the spinner as it was.
        progressView.setVisibility(value ? VISIBLE : GONE);
    }
}
