/*
 * Stacks an image, a text and a button vertically, each centred horizontally, with the whole group
 * centred in the layout. The three children are made once in the constructor. The setters only
 * change their content or the button's click listener, so the caller fills them in after
 * construction.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.theme.ThemeManager;

/**
 * An empty state with an illustration, a line of text and a button under it, centred.
 */
public class EmptyStateView3 extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final Button button;

    public EmptyStateView3(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The colour is read from the theme once here, so a later theme change does not reach this
        // text.
        textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        textView.setGravity(Gravity.CENTER);
        // 32dp side margins keep long text off the edges, and the 16dp top margin sets the gap
        // below the image.
        addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 16, 32, 0));

        button = new Button(context);
        button.setBackgroundResource(R.drawable.primary_button);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTypeface(AndroidUtilities.getTypeface(1));
        button.setTextColor(0xffffffff);
        button.setAllCaps(true);
        // Fixed 36dp height with 24dp above it; the width follows the label.
        addView(button, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 36, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    /**
     * Only the button reacts; taps elsewhere on this view never reach this listener.
     */
    public void setButtonOnClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
