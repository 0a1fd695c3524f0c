/*
 * A wrapping row layout for chips. onMeasure and onLayout run the same walk over visible children,
 * adding each child's width plus 8dp and starting a new row 8dp lower when the next child would
 * pass the width. Both passes must keep the same break rule, or the measured height will not match
 * the rows that are placed. Gone children take no space.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;

/**
 * Lays chips out in rows, starting a new row when the next chip does not fit; rows run from the
 * right under RTL. addChip and addOption are one call.
 */
public class AgeGroupView extends ViewGroup {

    private final int spacing = AndroidUtilities.dp(8);

    public AgeGroupView(Context context) {
        super(context);
    }

    public void addChip(View chip) {
        addView(chip);
    }

    public void addOption(View option) {
        addChip(option);
    }

    public void insertChip(View chip, int index) {
        addView(chip, index);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test keeps at least one child on every row, even when it alone is wider
            // than the space, so an oversized chip never leaves an empty row. When the width is
            // unspecified nothing wraps.
            if (!unbounded && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // This is the row width so far without the trailing gap: chips of 50 and 60 give 50 +
            // 8 + 60 = 118.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the last row's top plus its tallest chip. Two rows of 32dp chips give 32 + 8 +
        // 32 = 72dp before resolveSize applies the parent's limit.
        setMeasuredDimension(unbounded ? widest : width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            if (x > 0 && x + childWidth > width) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // Under RTL each chip is mirrored: with a width of 300 and x at 0, a 100-wide chip is
            // placed at 200.
            int left = LocaleController.isRTL ? width - x - childWidth : x;
            child.layout(left, y, left + childWidth, y + child.getMeasuredHeight());
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
