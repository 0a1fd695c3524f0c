/*
 * Draws one horizontal divider across a row 8dp tall, inset at each end by the view's padding, in
 * the theme's divider colour.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

/**
 * The row that closes a contacts section: a divider line between its padding, before the next
 * section starts.
 */
public class DialogItemView extends View {

    /**
     * The colour is read once, in the constructor, and this view never updates it afterwards.
     */
    private final Paint paint = new Paint();

    public DialogItemView(Context context) {
        super(context);
        paint.setColor(ThemeManager.getThemeColor("divider"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the fixed 8dp height the line sits at 4dp, the vertical middle. Paint's default
        // stroke width of 0 draws a hairline.
        float y = getMeasuredHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getMeasuredWidth() - getPaddingRight(), y, paint);
    }
}
