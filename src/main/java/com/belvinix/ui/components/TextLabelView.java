/*
 * Configures a one-line label with 11dp text, 4dp side padding and 1dp vertical padding; the
 * caller supplies its text, text colour and background.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;

/**
 * A small label: short text on its own background colour, as the album rows mark a private album.
 */
public class TextLabelView extends TextView {

    public TextLabelView(Context context) {
        super(context);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(1), AndroidUtilities.dp(4), AndroidUtilities.dp(1));
    }
}
