/*
 * Draws its own background in onDraw, behind the text child: a box with 6dp corners, the size of
 * the text view and starting 6dp down, plus a triangle filling those 6dp above it. Both colours
 * come from the theme once, at construction.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A tooltip bubble: text on a rounded box with a small arrow on its top edge, pointing at the
 * view it explains. The arrow sits at the box's centre moved by the corner offset. The caller
 * shows and hides it (alpha).
 */
public class HintView extends FrameLayout {

    private final TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private int cornerOffsetX;

    public HintView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the box and arrow would not be drawn.
        setWillNotDraw(false);
        paint.setColor(ThemeManager.getThemeColor("chatActionBackground"));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(ThemeManager.getThemeColor("chatActionText"));
        textView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves the 6dp strip that the arrow is drawn into.
        params.topMargin = AndroidUtilities.dp(6);
        addView(textView, params);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Moves the arrow by offset pixels from the centre of the box.
     */
    public void setCornerOffsetX(int offset) {
        cornerOffsetX = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = AndroidUtilities.dp(6);
        canvas.drawRoundRect(0, top, textView.getMeasuredWidth(), top + textView.getMeasuredHeight(), AndroidUtilities.dp(6), AndroidUtilities.dp(6), paint);
        // The box and the arrow follow the text view's measured width, not this view's. The arrow
        // is 12dp wide and 6dp high, with top serving for both. Example: with text 100px wide and
        // an offset of 20, the tip sits at 70px.
        float x = textView.getMeasuredWidth() / 2f + cornerOffsetX;
        arrowPath.reset();
        arrowPath.moveTo(x - top, top);
        arrowPath.lineTo(x, 0);
        arrowPath.lineTo(x + top, top);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
    }
}
