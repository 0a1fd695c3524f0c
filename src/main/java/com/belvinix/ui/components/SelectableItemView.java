/*
 * Fixed-height row that holds a check box and a label inside a rounded, clipped card outline. A
 * click goes through SelectClickListener, which calls setSelected. That routes to
 * setSelectedAnimated, which updates the view's selected state and animates the check box to
 * match. onDraw fills the card when it is selected and strokes its border. The optional listener
 * is told about each click after the toggle.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectableItemView extends LinearLayout {
    private final Paint paint;
    private final CheckBox checkBox;
    private final TextView label;
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(SelectableItemView selectableItemView);
    }

    public SelectableItemView(Context context) {
        super(context);
        Paint paint = new Paint(1);
        paint.setColor(ThemeManager.getThemeColor("fatCheckBoxBackgroundOutline"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dpf(2.0f));
        Unit unit = Unit.INSTANCE;
        this.paint = paint;
        // Clipping to this 8dp outline also rounds the selected fill, which onDraw paints over the
        // whole canvas.
        setOutlineProvider(new RoundOutlineProvider(AndroidUtilities.dpf(8.0f)));
        setClipToOutline(true);
        // Without this, a LinearLayout skips onDraw, and neither the fill nor the border would
        // appear.
        setWillNotDraw(false);
        checkBox = new CheckBox(getContext());
        checkBox.setSize(20);
        checkBox.setDrawBackground(true);
        checkBox.setHasBorder(true);
        checkBox.setBlackout(false);
        checkBox.setColor(ThemeManager.getThemeColor("fatCheckBoxStroke"));
        checkBox.setBorderColor(ThemeManager.getThemeColor("fatCheckBoxStroke"));
        checkBox.setVisibility(0);
        LayoutParams checkBoxParams = LayoutHelper.createLinear(20, 20, 8388627);
        checkBoxParams.leftMargin = AndroidUtilities.dp(18.0f);
        addView(checkBox, checkBoxParams);
        label = new TextView(getContext());
        label.setTypeface(AndroidUtilities.getTypeface(1));
        label.setGravity(17);
        label.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        label.setTextSize(1, 16.0f);
        LayoutParams labelParams = LayoutHelper.createLinear(-2, -2, 8388627);
        labelParams.leftMargin = AndroidUtilities.dp(18.0f);
        addView(label, labelParams);
        setOnClickListener(new SelectClickListener(this));
    }

    public final void setSelectedAnimated(boolean selected, boolean animated) {
        // This calls super directly, because going through this class's setSelected would loop
        // back here forever.
        super.setSelected(selected);
        checkBox.setChecked(selected, animated);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawColor(ThemeManager.getThemeColor("fatCheckBoxBackgroundSelected"));
        }
        // The stroke is centred on the card edge, so its outer half falls outside the clip.
        canvas.drawRoundRect(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), AndroidUtilities.dpf(8.0f), AndroidUtilities.dpf(8.0f), this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent; height is always replaced by a spec built from 56dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56.0f), 1073741824));
    }

    public final void setOnSelectListener(OnSelectListener onSelectListener) {
        // The constructor's setOnClickListener normally makes the view clickable already; this
        // check restores clickability if it was turned off since.
        if (!isClickable()) {
            setClickable(true);
        }
        this.selectListener = onSelectListener;
    }

    public final void setOnSelectListener(Function1<? super View, Unit> listener) {
        setOnSelectListener(new SelectListenerAdapter(listener));
    }

    @Override
    public void setSelected(boolean selected) {
        // Every selection change, including ones made from code, animates the check box.
        setSelectedAnimated(selected, true);
    }

    public final void setText(CharSequence charSequence) {
        label.setText(charSequence);
    }

    /**
     * Static accessor that SelectClickListener uses to read the private listener field; it returns
     * null until a listener is set.
     */
    public static final OnSelectListener getOnSelectListener(SelectableItemView selectableItemView) {
        return selectableItemView.selectListener;
    }
}
