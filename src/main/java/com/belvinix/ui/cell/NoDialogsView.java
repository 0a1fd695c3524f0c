/*
 * Shows one centred line of text in the secondary colour, padded 16dp at the sides and 48dp above
 * and below; setText binds it. There is no onMeasure override, so the height follows the text plus
 * its padding.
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
 * The row a chats list shows when it has no chats: one line of text, centred.
 */
public class NoDialogsView extends FrameLayout {

    private final TextView textView;

    public NoDialogsView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(48), AndroidUtilities.dp(16), AndroidUtilities.dp(48));
        // The text view wraps its content in height, so the row is the text's height plus 96dp of
        // padding.
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
