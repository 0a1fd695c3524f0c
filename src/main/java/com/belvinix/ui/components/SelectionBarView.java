/*
 * Builds an action bar with a cancel button and a send container, which holds a count badge
 * followed by a send label. The views are public fields, so click handling is attached from
 * outside. updateSendState changes the badge, the label colour and the container's enabled state
 * to match a selection count.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.avatar.chat.R;
import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;

public class SelectionBarView extends FrameLayout {
    public TextView cancelButton;
    public TextView countBadge;
    public TextView sendButton;
    public LinearLayout sendContainer;

    public SelectionBarView(Context context) {
        super(context);
        setBackgroundColor(-14539476);
        this.cancelButton = new TextView(context);
        this.cancelButton.setTextSize(1, 14.0f);
        this.cancelButton.setTextColor(-7433578);
        this.cancelButton.setGravity(17);
        this.cancelButton.setBackground(AndroidUtilities.createSelectorDrawable(-12763843, 0));
        this.cancelButton.setPadding(AndroidUtilities.dp(16.0f), 0, AndroidUtilities.dp(16.0f), 0);
        this.cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel).toUpperCase());
        this.cancelButton.setTypeface(AndroidUtilities.getTypeface(1));
        addView(this.cancelButton, LayoutHelper.createFrameGravity(-2, -1, 51));
        this.sendContainer = new LinearLayout(context);
        this.sendContainer.setOrientation(0);
        this.sendContainer.setBackground(AndroidUtilities.createSelectorDrawable(-12763843, 0));
        this.sendContainer.setPadding(AndroidUtilities.dp(16.0f), 0, AndroidUtilities.dp(16.0f), 0);
        addView(this.sendContainer, LayoutHelper.createFrameGravity(-2, -1, 53));
        this.countBadge = new TextView(context);
        this.countBadge.setTypeface(AndroidUtilities.getTypeface(1));
        this.countBadge.setTextSize(1, 14.0f);
        this.countBadge.setTextColor(-1);
        this.countBadge.setGravity(17);
        // With a 23 dp height, a 23 dp minimum width and a 12 dp corner radius, a single digit
        // shows as a near-circle, and more digits widen it into a pill.
        Drawable bg = AndroidUtilities.createRoundRectDrawable(AndroidUtilities.dp(12.0f), -14059049);
        this.countBadge.setBackground(bg);
        this.countBadge.setMinWidth(AndroidUtilities.dp(23.0f));
        this.countBadge.setPadding(AndroidUtilities.dp(8.0f), 0, AndroidUtilities.dp(8.0f), AndroidUtilities.dp(1.0f));
        this.sendContainer.addView(this.countBadge, LayoutHelper.createLinearMargins(-2, 23, 16, 0, 0, 10, 0));
        this.sendButton = new TextView(context);
        this.sendButton.setTextSize(1, 14.0f);
        this.sendButton.setTextColor(-1);
        this.sendButton.setGravity(17);
        this.sendButton.setCompoundDrawablePadding(AndroidUtilities.dp(8.0f));
        this.sendButton.setText(LocaleController.getString("Send", R.string.Send).toUpperCase());
        this.sendButton.setTypeface(AndroidUtilities.getTypeface(1));
        this.sendContainer.addView(this.sendButton, LayoutHelper.createLinear(-2, -2, 16));
    }

    /**
     * A count of 0 hides the badge. With hasCaption, the label turns grey and the container is
     * disabled; without it, the label turns white and the enabled state is left as it was. A
     * positive count shows the badge and colours the label, and only hasCaption enables the
     * container. Example: (3, false) shows '3' and leaves the enabled state unchanged.
     */
    public void updateSendState(int count, boolean hasCaption) {
        if (count == 0) {
            this.countBadge.setVisibility(8);
            this.sendButton.setTag(null);
            if (hasCaption) {
                this.sendButton.setTextColor(-6710887);
                this.sendContainer.setEnabled(false);
                return;
            }
            this.sendButton.setTextColor(-1);
            return;
        }
        this.countBadge.setVisibility(0);
        // %d formats with the default locale's digits.
        this.countBadge.setText(String.format("%d", new Object[]{Integer.valueOf(count)}));
        this.sendButton.setTag((Object) null);
        this.sendButton.setTextColor(-14059049);
        if (hasCaption) {
            this.sendContainer.setEnabled(true);
        }
    }
}
