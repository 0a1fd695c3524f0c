/*
 * A row 64dp tall with a 24dp icon and single-line text. Both are vertically centred and placed on
 * the start side for the current layout direction, and setTextAndIcon binds them. The icon and the
 * text share one theme colour; the icon gets it through a colour filter.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A full-width button row: an icon at the start and its text after it. The views that hold it
 * pin it to their top-left corner.
 */
public class FixedPositionView extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;

    public FixedPositionView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setColorFilter(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
        // Gravity flips to RIGHT for RTL. Because the margins are equal on both sides, the icon
        // sits 20dp in from whichever edge is the start.
        LayoutParams iconParams = new LayoutParams(AndroidUtilities.dp(24), AndroidUtilities.dp(24), (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        iconParams.leftMargin = iconParams.rightMargin = AndroidUtilities.dp(20);
        addView(imageView, iconParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
        textView.setSingleLine(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // 72dp clears the icon: a 20dp margin plus the 24dp icon leaves a 28dp gap before the
        // text, and the equal margins keep this true in RTL.
        textParams.leftMargin = textParams.rightMargin = AndroidUtilities.dp(72);
        addView(textView, textParams);
    }

    public void setTextAndIcon(String text, int resId) {
        textView.setText(text);
        imageView.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the parent's size forced to EXACTLY and the height is exactly 64dp, so the
        // row never wraps its content.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
