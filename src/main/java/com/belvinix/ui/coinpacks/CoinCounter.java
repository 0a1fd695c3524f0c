/*
 * Displays a coin balance as a rounded dark pill with a coin icon and an amber count, and setCoins
 * swaps the icon and text colour for a zero balance and formats the number with space grouping.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RoundOutlineProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class CoinCounter extends FrameLayout {
    private final TextView countLabel;
    private final ImageView coinIcon;

    public CoinCounter(Context context) {
        super(context);
        int p = AndroidUtilities.dp(8);
        setPadding(p, p, p, p);
        setBackgroundColor(Color.parseColor("#111820"));
        // The outline together with setClipToOutline clips the dark background and both children
        // to 32dp rounded corners.
        setOutlineProvider(new RoundOutlineProvider(AndroidUtilities.dpf(32)));
        setClipToOutline(true);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_coin_gold);
        // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL, so the icon sits at the leading
        // edge, vertically centred.
        addView((View)icon, LayoutHelper.createFrame(
                24, 24, 8388627
        ));
        this.coinIcon = icon;

        TextView label = new TextView(getContext());
        label.setTypeface(AndroidUtilities.getTypeface(1));
        label.setTextColor(Color.parseColor("#FFB31F"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        FrameLayout.LayoutParams params = LayoutHelper.createFrame(
                -2, -2, 8388627
        );
        // The 32dp left margin clears the 24dp icon plus an 8dp gap, so the count never overlaps
        // the icon.
        params.leftMargin = AndroidUtilities.dp(32);
        params.rightMargin = AndroidUtilities.dp(8);
        addView((View)label, (ViewGroup.LayoutParams)params);
        this.countLabel = label;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Zero shows the silver icon with grey text; any other value, negative included, shows the
     * gold icon with amber text.
     */
    public final void setCoins(int coins) {
        ImageView coinIconImage = coinIcon;
        int color;
        if (coins == 0) {
            coinIconImage.setImageResource(R.drawable.ic_coin_silver);
            color = Color.parseColor("#7D8E98");
        } else {
            coinIconImage.setImageResource(R.drawable.ic_coin_gold);
            color = Color.parseColor("#FFB31F");
        }
        countLabel.setTextColor(color);

        // A new formatter is built on every call with a space as grouping separator, so 1234567
        // shows as "1 234 567" and 0 as "0"; an int never has a fraction, so no decimal part
        // appears.
        DecimalFormatSymbols format = new DecimalFormatSymbols(Locale.ENGLISH);
        format.setDecimalSeparator('.');
        format.setGroupingSeparator(' ');
        DecimalFormat formatter = new DecimalFormat("###,##0.#", format);
        countLabel.setText(formatter.format((long)coins));
    }
}
