/*
 * Builds a card that lets the user pick one of three coin-earning intervals (1, 5 or 10 minutes)
 * and reports the choice when Apply is pressed. A vertical LinearLayout holds the title,
 * description, the three items, the Apply button and a hint. It sits 41 dp down inside this
 * FrameLayout, with a coin image overlapping its top and a ring drawn by onDraw around the coin.
 * Selection is kept to one item: the handler attached to each item passes it to
 * onIntervalSelected, which deselects the others and then updates Apply. Apply is enabled only
 * while some item is selected, and clicking it sends the selected index to the delegate.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.theme.ThemeManager;

public final class EarnCoinsWelcomeView extends FrameLayout {
    /**
     * Receives the chosen index on Apply. It may be null, in which case clicks are ignored.
     */
    private SelectionListener delegate;
    private final ViewGroup contentLayout;
    private final TextButton applyButton;
    private final Paint ringPaint;
    /**
     * Array order defines the reported index: 0 is one minute, 1 is five minutes and 2 is ten
     * minutes.
     */
    private final SelectableItemView[] intervals;

    public interface SelectionListener {
        void onSelected(int position);
    }

    public EarnCoinsWelcomeView(Context context) {
        super(context);
        
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ThemeManager.getThemeColor("earnCoinsWelcomeBackground"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dpf(8));
        
        // A ViewGroup skips onDraw by default. Clearing the flag lets onDraw paint the ring behind
        // the children.
        setWillNotDraw(false);
        
        contentLayout = new LinearLayout(getContext());
        ((LinearLayout)contentLayout).setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(ThemeManager.getThemeColor("earnCoinsWelcomeBackground"));
        contentLayout.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), AndroidUtilities.dp(32));

        TextView titleText = new TextView(contentLayout.getContext());
        titleText.setTypeface(AndroidUtilities.getTypeface(1));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(LocaleController.getString("EarnCoins", R.string.EarnCoins));
        titleText.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        LinearLayout.LayoutParams layoutParams = LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // The panel begins 41 dp down, so the title starts 116 dp from the top. That is below the
        // coin, which ends at 92 dp, and below the ring's outer edge at 100 dp.
        layoutParams.topMargin = AndroidUtilities.dp(75);
        contentLayout.addView(titleText, layoutParams);

        TextView descriptionText = new TextView(contentLayout.getContext());
        descriptionText.setGravity(Gravity.CENTER);
        descriptionText.setText(LocaleController.getString("EarnCoinsDescription", R.string.EarnCoinsDescription));
        descriptionText.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams descLayoutParams = LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        descLayoutParams.topMargin = AndroidUtilities.dp(8);
        contentLayout.addView(descriptionText, descLayoutParams);

        intervals = new SelectableItemView[]{
                new SelectableItemView(getContext()),
                new SelectableItemView(getContext()),
                new SelectableItemView(getContext())
        };

        intervals[0].setText(LocaleController.formatPluralString("EveryMinutes", 1));
        layoutParams = LayoutHelper.createLinear(-1, -2);
        layoutParams.topMargin = AndroidUtilities.dp(24);
        contentLayout.addView(intervals[0], layoutParams);
        // Each handler calls onIntervalSelected with the item it receives, which keeps the
        // selection single.
        intervals[0].setOnSelectListener(new IntervalOneHandler((LinearLayout) contentLayout, this));

        intervals[1].setText(LocaleController.formatPluralString("EveryMinutes", 5));
        layoutParams = LayoutHelper.createLinear(-1, -2);
        layoutParams.topMargin = AndroidUtilities.dp(24);
        contentLayout.addView(intervals[1], layoutParams);
        intervals[1].setOnSelectListener(new IntervalFiveHandler((LinearLayout) contentLayout, this));

        intervals[2].setText(LocaleController.formatPluralString("EveryMinutes", 10));
        layoutParams = LayoutHelper.createLinear(-1, -2);
        layoutParams.topMargin = AndroidUtilities.dp(24);
        contentLayout.addView(intervals[2], layoutParams);
        intervals[2].setOnSelectListener(new IntervalTenHandler((LinearLayout) contentLayout, this));

        TextButton applyButtonInternal = new TextButton(contentLayout.getContext());
        applyButtonInternal.setText(LocaleController.getString("Apply", R.string.Apply));
        LinearLayout.LayoutParams applyLayoutParams = LayoutHelper.createLinear(-1, -2);
        applyLayoutParams.topMargin = AndroidUtilities.dp(24);
        contentLayout.addView(applyButtonInternal, applyLayoutParams);
        applyButton = applyButtonInternal;
        // Reports the index of the selected interval, or -1 when none is selected
        applyButton.setOnClickListener(v -> {
            SelectableItemView[] views = intervals;
            int index = 0;
            int length = views.length;
            int i = 0;
            // Scans the items in order, with index tracking i. The first selected item's position
            // is sent, and if the scan ends without one, -1 is sent. When the delegate is null,
            // both paths return without doing anything.
            while (true) {
                if (i < length) {
                    if (views[i].isSelected()) {
                        SelectionListener listener = getDelegate();
                        if (listener != null) {
                            listener.onSelected(index);
                            return;
                        }
                        return;
                    }
                    i++;
                    index++;
                } else {
                    SelectionListener listener2 = getDelegate();
                    if (listener2 != null) {
                        listener2.onSelected(-1);
                        return;
                    }
                    return;
                }
            }
        });

        TextView hintText = new TextView(contentLayout.getContext());
        hintText.setGravity(Gravity.CENTER);
        hintText.setText(LocaleController.getString("EarnCoinsHint", R.string.EarnCoinsHint));
        hintText.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LinearLayout.LayoutParams hintLayoutParams = LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        hintLayoutParams.topMargin = AndroidUtilities.dp(16);
        contentLayout.addView(hintText, hintLayoutParams);

        FrameLayout.LayoutParams frameLayoutParams = LayoutHelper.createFrame(-1, -2, Gravity.LEFT | Gravity.TOP);
        frameLayoutParams.topMargin = AndroidUtilities.dp(41);
        addView(contentLayout, frameLayoutParams);

        ImageView coinImageTop = new ImageView(getContext());
        coinImageTop.setImageResource(R.drawable.ic_coin_gold72);
        FrameLayout.LayoutParams coinLayoutParams = LayoutHelper.createFrame(72, 72, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        coinLayoutParams.topMargin = AndroidUtilities.dp(20);
        addView(coinImageTop, coinLayoutParams);

        ImageView coinImageBottom = new ImageView(getContext());
        coinImageBottom.setImageResource(2131100026);
        coinImageBottom.setAdjustViewBounds(true);
        // Added last, so it draws above the panel and the top coin. With setAdjustViewBounds and
        // wrap-content height, its height follows the image's aspect ratio at full width.
        addView(coinImageBottom, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
        
        // Sets Apply's enabled state from the items' initial selection. This must run after
        // applyButton has been assigned.
        updateApplyButton();
    }

    public final SelectionListener getDelegate() {
        return delegate;
    }

    public final void setDelegate(SelectionListener selectionListener) {
        this.delegate = selectionListener;
    }

    /**
     * Out-of-range positions are ignored. Otherwise the item is marked selected, and the same
     * deselect-others path used by taps runs.
     */
    public final void selectInterval(int position) {
        if (position >= 0 && position < intervals.length) {
            SelectableItemView itemView = intervals[position];
            itemView.setSelectedAnimated(true, false);
            onIntervalSelected(itemView);
        }
    }

    /**
     * Does not select the given view itself. It expects the view to be selected already, then
     * clears every other item and refreshes Apply.
     */
    void onIntervalSelected(View view) {
        SelectableItemView[] views = intervals;
        int length = views.length;
        int i = 0;
        while (i < length) {
            SelectableItemView itemView = views[i];
            if (!itemView.equals(view)) {
                itemView.setSelectedAnimated(false, false);
            }
            i++;
        }
        updateApplyButton();
    }

    /**
     * Apply is enabled as soon as any item is selected, and disabled when none is.
     */
    private void updateApplyButton() {
        boolean allow = false;
        for (SelectableItemView intervalItemView : intervals) {
            if (intervalItemView.isSelected()) {
                allow = true;
                break;
            }
        }
        applyButton.setEnabled(allow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is centred at 56 dp, the same as the 72 dp coin placed at 20 dp (20 + 36). Its
        // 40 dp radius with an 8 dp stroke covers 36 to 44 dp from the centre, so it hugs the
        // coin's edge. Its top reaches 12 dp, above where the panel starts, and it uses the
        // panel's colour.
        canvas.drawCircle(getMeasuredWidth() / 2.0f, AndroidUtilities.dpf(56.0f), AndroidUtilities.dpf(40.0f), ringPaint);
    }
}
