/*
 * Sets single-line mode and the end ellipsis once in the constructor; later calls to the same
 * TextView setters can undo either.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A one-line text, ended with an ellipsis when it does not fit, as the list rows show their title
 * and counts.
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
