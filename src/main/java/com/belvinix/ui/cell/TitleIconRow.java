/*
 * Builds a settings-style row in the constructor: a 24dp tinted icon pinned to the start edge, and
 * a vertical text column with a 16dp title over a 13dp value line. setTitle goes through
 * setContent, which replaces all three contents at once and shows the value line only when it has
 * text. Start and end follow LocaleController.isRTL as read at construction, so a row keeps its
 * direction once built.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A row with an icon at the start, a title and, for setContent, a second line with a value.
 */
public class TitleIconRow extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView valueView;

    public TitleIconRow(Context context) {
        super(context);
        setBackground(AndroidUtilities.getSelectorDrawable());

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
        // The icon is centred vertically and pinned left, or right under RTL. Its 16dp margin puts
        // it from 16dp to 40dp off the start edge.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(AndroidUtilities.dp(24), AndroidUtilities.dp(24), (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        iconParams.leftMargin = AndroidUtilities.dp(16);
        iconParams.rightMargin = AndroidUtilities.dp(16);
        addView(iconView, iconParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 72dp on the start side leaves room for the icon's 16 + 24dp plus a 32dp gap. The two
        // margins swap under RTL so the text always begins past the icon.
        textParams.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 72);
        textParams.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? 72 : 16);
        addView(textLayout, textParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        // The value line stays hidden until setContent gets a non-empty value, so a title-only row
        // centres its single line.
        valueView.setVisibility(GONE);
        textLayout.addView(valueView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title, int icon) {
        setContent(title, null, icon);
    }

    public void setContent(String title, String value, int icon) {
        titleView.setText(title);
        valueView.setText(value);
        // Null and empty values both hide the line. GONE, unlike INVISIBLE, frees the space, so
        // the title then sits centred on its own.
        valueView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        // icon is a drawable resource id. The colour filter set in the constructor stays on the
        // ImageView, so each new image is tinted the same way.
        iconView.setImageResource(icon);
    }
}
