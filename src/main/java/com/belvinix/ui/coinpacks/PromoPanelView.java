/*
 * Draws a coin-pack row that morphs, as setTransformation moves a progress value from 0 toward 1,
 * from a plain row into a promotion card with a purple header strip, a countdown, a sale badge and
 * the new price. showPromotion stores the promotion data and starts a one-second Timer; each tick
 * hops to the UI thread to refresh the countdown text. When the remaining time reaches zero, the
 * countdown cancels the timer and collapses the card back to progress 0. Attaching the view to a
 * window restarts a cancelled timer, and detaching cancels it. The pressed state selects the
 * second, darker-indexed color of each color pair.
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinix.avatar.chat.R;
import com.belvinix.AndroidUtilities;
import com.belvinix.schema.NetworkManager;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;
import java.util.TimerTask;

public final class PromoPanelView extends FrameLayout {
    private final TextView badge;
    /**
     * Index 0 is the normal color and index 1 the pressed color; the same layout is used for
     * accentColors and highlightColors.
     */
    private final Integer[] backgroundColors;
    private final Integer[] accentColors;
    private final Integer[] highlightColors;
    private final ImageView coinIcon;
    private final TextView countText;
    private final TextView priceText;
    private final TextView timerText;
    private final Paint paint;
    /**
     * Fill color for the card, recomputed from progress and pressed state in dispatchSetPressed
     * and setTransformation, then painted in onDraw.
     */
    private int currentColor;
    private Timer countdownTimer;
    /**
     * Height in dp added to the base 56 dp in onMeasure; it ranges from 0 to 32.
     */
    private float extraHeight;
    private Promotion promotion;
    /**
     * 0 is the plain row; from 0.8 upward the full card with timer and badge is shown.
     */
    private float progress;

    public PromoPanelView(Context context) {
        super(context);
        this.paint = new Paint(1);
        this.backgroundColors = new Integer[]{ThemeManager.getThemeColor("wardrobeCoinsPackBackground"), ThemeManager.getThemeColor("wardrobeCoinsPackTappedBackground")};
        this.accentColors = new Integer[]{Integer.valueOf(Color.parseColor("#E94560")), Integer.valueOf(Color.parseColor("#C92943"))};
        this.highlightColors = new Integer[]{Integer.valueOf(Color.parseColor("#6718F5")), Integer.valueOf(Color.parseColor("#500BCC"))};
        this.currentColor = this.backgroundColors[0].intValue();
        // FrameLayout skips onDraw by default, and this view paints its own background and header
        // there.
        setWillNotDraw(false);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_coin_gold);
        // 8388627 is Gravity.START | CENTER_VERTICAL, giving a 24 by 24 dp icon at the vertically
        // centered start edge.
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(24, 24, 8388627);
        layoutParams.leftMargin = AndroidUtilities.dp(16.0f);
        addView(imageView, layoutParams);
        this.coinIcon = imageView;
        TextView textView = new TextView(getContext());
        // Text sizes below use unit 1, which is TypedValue.COMPLEX_UNIT_SP.
        textView.setTypeface(AndroidUtilities.getTypeface(1));
        textView.setTextColor(Color.parseColor("#FFB31F"));
        textView.setTextSize(1, 20.0f);
        FrameLayout.LayoutParams layoutParams2 = LayoutHelper.createFrame(-2, -2, 8388627);
        layoutParams2.leftMargin = AndroidUtilities.dp(48.0f);
        addView(textView, layoutParams2);
        this.countText = textView;
        TextView textView2 = new TextView(getContext());
        textView2.setTypeface(AndroidUtilities.getTypeface(1));
        textView2.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        textView2.setTextSize(1, 16.0f);
        // 8388629 is Gravity.END | CENTER_VERTICAL, so the price sits 16 dp from the right edge.
        FrameLayout.LayoutParams layoutParams3 = LayoutHelper.createFrame(-2, -2, 8388629);
        layoutParams3.rightMargin = AndroidUtilities.dp(16.0f);
        addView(textView2, layoutParams3);
        this.priceText = textView2;
        TextView textView3 = new TextView(getContext());
        textView3.setTypeface(AndroidUtilities.getTypeface(1));
        textView3.setTextColor(-1);
        textView3.setTextSize(1, 14.0f);
        textView3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gift16, 0, 0, 0);
        textView3.setCompoundDrawablePadding(AndroidUtilities.dp(4.0f));
        // progress is still 0 here, so the timer starts out GONE (8); 0 would be VISIBLE.
        textView3.setVisibility(this.progress > 0.8f ? 0 : 8);
        // Shown until the first countdown tick replaces it.
        textView3.setText("12:00:00");
        // 49 is Gravity.TOP | CENTER_HORIZONTAL, which places the timer inside the header strip.
        FrameLayout.LayoutParams layoutParams4 = LayoutHelper.createFrame(-2, -2, 49);
        layoutParams4.topMargin = AndroidUtilities.dp(8.0f);
        addView(textView3, layoutParams4);
        this.timerText = textView3;
        this.badge = new PriceBadgeView(this, getContext());
        PriceBadgeView priceBadgeView = (PriceBadgeView) this.badge;
        priceBadgeView.setPadding(AndroidUtilities.dp(4.0f), AndroidUtilities.dp(4.0f), AndroidUtilities.dp(4.0f), AndroidUtilities.dp(4.0f));
        priceBadgeView.setTextColor(-1);
        priceBadgeView.setTextSize(1, 14.0f);
        priceBadgeView.setTypeface(AndroidUtilities.getTypeface(1));
        priceBadgeView.setVisibility(this.progress >= 0.8f ? 0 : 8);
        // The 16 dp top margin matches the downward shift of the row contents in the full card.
        // onLayout later overrides the badge's horizontal position.
        addView(priceBadgeView, LayoutHelper.createFrameWithMargins(-2, -2, 8388629, 0.0f, 16.0f, 0.0f, 0.0f));
    }

    /**
     * Static entry point used by the timer's UI-thread runnable.
     */
    public static final void refreshCountdown(PromoPanelView promoPanelView) {
        promoPanelView.updateCountdown();
    }

    private final void updateCountdown() {
        Promotion promotion = this.promotion;
        int ttl = promotion != null ? promotion.getTtl() : 0;
        // Remaining seconds, clamped at 0; with no promotion the ttl is 0, so this is also 0 and
        // the countdown stops.
        int max = Math.max(0, ttl - NetworkManager.getInstance().getServerTime());
        if (max <= 0) {
            Timer timer = this.countdownTimer;
            if (timer != null) {
                timer.cancel();
            }
            this.countdownTimer = null;
            // Collapsing to progress 0 hides the timer and badge and restores the plain row once
            // the promotion is over.
            setTransformation(0.0f);
            return;
        }
        // For example, 3725 s gives 1 hour, remainder 125, 2 minutes and 5 seconds, shown as
        // "1:02:05"; hours are not zero-padded.
        int hours = max / 3600;
        int remainder = max % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        Object minutesText;
        Object secondsText;
        if (minutes < 10) {
            minutesText = "0" + minutes;
        } else {
            minutesText = Integer.valueOf(minutes);
        }
        if (seconds < 10) {
            secondsText = "0" + seconds;
        } else {
            secondsText = Integer.valueOf(seconds);
        }
        this.timerText.setText(hours + ":" + minutesText + ":" + secondsText);
    }

    public final void setCountAndPrice(String count, String price) {
        this.countText.setText(count);
        this.priceText.setText(price);
    }

    public final void showPromotion(int ttl, String price, String oldPrice, String sale) {
        // A ttl already in the past is ignored. An equal ttl is accepted, and the first tick then
        // finds 0 seconds left and stops.
        if (ttl < NetworkManager.getInstance().getServerTime()) {
            return;
        }
        this.promotion = new Promotion(ttl, price, oldPrice, sale);
        Timer timer = this.countdownTimer;
        // The old timer is cancelled before it is replaced, so two timers never update the same
        // text.
        if (timer != null) {
            timer.cancel();
        }
        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the view update is posted to
                // the UI thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        PromoPanelView.refreshCountdown(PromoPanelView.this);
                    }
                });
            }
        }, 0L, 1000L);
        this.countdownTimer = timer2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Promotion promotion = this.promotion;
        // The promotion outlives a detach, but its timer does not, so the countdown is restarted
        // here.
        if (promotion != null && this.countdownTimer == null) {
            showPromotion(promotion.getTtl(), promotion.getPrice(), promotion.getOldPrice(), promotion.getSale());
            // If showPromotion declined because the ttl has passed, one direct update collapses
            // the card instead of leaving a stale countdown.
            if (this.countdownTimer == null) {
                updateCountdown();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops ticks from updating a view that is no longer in a window.
        Timer timer = this.countdownTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.countdownTimer = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        Integer num;
        Integer num2;
        if (pressed) {
            num = this.backgroundColors[1];
            num2 = this.accentColors[1];
        } else {
            num = this.backgroundColors[0];
            num2 = this.accentColors[0];
        }
        // Keeps the fill in step with the pressed state at the current progress, using the same
        // blend as setTransformation.
        this.currentColor = AndroidUtilities.blendColors(num.intValue(), num2.intValue(), this.progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction;
        super.onDraw(canvas);
        this.paint.setColor(this.currentColor);
        canvas.drawRoundRect(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), AndroidUtilities.dpf(8.0f), AndroidUtilities.dpf(8.0f), this.paint);
        float progress = this.progress;
        // Between progress 0.4 and 0.8 the header grows; for example, 0.6 gives a fraction of 0.5
        // and a 16 dp header.
        if (progress >= 0.4f) {
            if (progress < 0.8d) {
                fraction = (progress - 0.4f) / 0.4f;
            } else {
                fraction = 1.0f;
            }
            this.paint.setColor(this.highlightColors[isPressed() ? 1 : 0].intValue());
            canvas.save();
            float headerHeight = fraction * 32.0f;
            // The rectangle is clipped to the header height but drawn 8 dp taller, so only its top
            // corners are rounded and its lower edge is straight.
            canvas.clipRect(0.0f, 0.0f, getMeasuredWidth(), AndroidUtilities.dpf(headerHeight));
            canvas.drawRoundRect(0.0f, 0.0f, getMeasuredWidth(), AndroidUtilities.dpf(headerHeight + 8.0f), AndroidUtilities.dpf(8.0f), AndroidUtilities.dpf(8.0f), this.paint);
            canvas.restore();
            if (this.progress >= 0.8f) {
                this.paint.setColor(Color.parseColor("#8547f7"));
                // Length of each 2 dp line beside the timer, leaving a 32 dp gap around it. At
                // density 1 with width 360 and a 100 px timer, this is 180 - 32 - 50 = 98, so the
                // lines run 16 to 114 and 246 to 344.
                float measuredWidth = ((getMeasuredWidth() / 2.0f) - AndroidUtilities.dpf(32.0f)) - (this.timerText.getMeasuredWidth() / 2.0f);
                canvas.drawRoundRect(AndroidUtilities.dpf(16.0f), AndroidUtilities.dpf(16.0f), AndroidUtilities.dpf(16.0f) + measuredWidth, AndroidUtilities.dpf(18.0f), AndroidUtilities.dpf(2.0f), AndroidUtilities.dpf(2.0f), this.paint);
                canvas.drawRoundRect((getMeasuredWidth() - AndroidUtilities.dpf(16.0f)) - measuredWidth, AndroidUtilities.dpf(16.0f), getMeasuredWidth() - AndroidUtilities.dpf(16.0f), AndroidUtilities.dpf(18.0f), AndroidUtilities.dpf(2.0f), AndroidUtilities.dpf(2.0f), this.paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gravity END would put the badge on the price, so it is moved to sit just left of it.
        TextView textView = this.badge;
        if (textView.getVisibility() == 0) {
            // Place the badge just left of the price text.
            int measuredWidth = (getMeasuredWidth() - AndroidUtilities.dp(24.0f)) - this.priceText.getMeasuredWidth() - textView.getMeasuredWidth();
            int measuredWidth2 = textView.getMeasuredWidth() + measuredWidth;
            // The top and bottom come from the normal layout pass, so only the horizontal position
            // changes.
            textView.layout(measuredWidth, textView.getTop(), measuredWidth2, textView.getBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1073741824 is MeasureSpec.EXACTLY, which fixes the height at 56 dp plus extraHeight,
        // anywhere from 56 to 88 dp, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(this.extraHeight + 56.0f), 1073741824));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the row contents fade when the view is disabled; the timer and badge keep their
        // alpha.
        float alpha = enabled ? 1.0f : 0.3f;
        this.coinIcon.setAlpha(alpha);
        this.countText.setAlpha(alpha);
        this.priceText.setAlpha(alpha);
    }

    public final void setTransformation(float value) {
        // Repeating the same value skips the text and color updates and the relayout.
        if (this.progress == value) {
            return;
        }
        this.progress = value;
        String text = null;
        float rotation = 0.0f;
        // Exactly 0.8 takes this branch and shows the old price, while the timer block below
        // already treats 0.8 as the full card.
        if (value >= 0.0f && value <= 0.8f) {
            TextView textView = this.priceText;
            Promotion promotion = this.promotion;
            if (promotion != null) {
                text = promotion.getOldPrice();
            }
            textView.setText(text);
            // Spins the price one full turn for every 0.02 of progress; for example, 0.05 leaves a
            // remainder of 0.01, which gives 180 degrees.
            rotation = 360.0f * ((value % 0.02f) / 0.02f);
        } else {
            TextView badgeView = this.badge;
            Promotion promotion = this.promotion;
            badgeView.setText(promotion != null ? promotion.getSale() : null);
            TextView priceView = this.priceText;
            Promotion current = this.promotion;
            if (current != null) {
                text = current.getPrice();
            }
            priceView.setText(text);
        }
        // In the full-card branch rotation stays 0, so the price ends upright.
        this.priceText.setRotation(rotation);
        // -1 is white, so text colors move from their normal color to white as value goes from 0
        // to 1.
        this.priceText.setTextColor(AndroidUtilities.blendColors(ThemeManager.getThemeColor("windowBackgroundPrimaryText"), -1, value));
        this.countText.setTextColor(AndroidUtilities.blendColors(Color.parseColor("#FFB31F"), -1, value));
        int pressedIndex = isPressed() ? 1 : 0;
        this.currentColor = AndroidUtilities.blendColors(this.backgroundColors[pressedIndex].intValue(), this.accentColors[pressedIndex].intValue(), value);
        if (value >= 0.8f) {
            this.extraHeight = 32.0f;
            this.timerText.setVisibility(0);
            TextView timerView = this.timerText;
            // Fades the timer and badge in over the last 0.2 of progress; 0.9 gives alpha 0.5.
            float alpha = (value - 0.8f) / 0.2f;
            timerView.setAlpha(alpha);
            this.badge.setVisibility(0);
            this.badge.setAlpha(alpha);
            this.coinIcon.setTranslationY(AndroidUtilities.dpf(16.0f));
            this.countText.setTranslationY(AndroidUtilities.dpf(16.0f));
            this.priceText.setTranslationY(AndroidUtilities.dpf(16.0f));
        } else {
            // The card grows linearly up to 0.8; for example, 0.4 gives 16 dp of extra height and,
            // below, an 8 dp downward shift.
            this.extraHeight = (32.0f * value) / 0.8f;
            this.timerText.setVisibility(8);
            this.badge.setVisibility(8);
            ImageView imageView = this.coinIcon;
            float offset = (value * 16.0f) / 0.8f;
            imageView.setTranslationY(AndroidUtilities.dpf(offset));
            this.countText.setTranslationY(AndroidUtilities.dpf(offset));
            this.priceText.setTranslationY(AndroidUtilities.dpf(offset));
        }
        // Height comes from extraHeight in onMeasure, so a new layout pass is needed to apply it.
        requestLayout();
    }

    /**
     * Holds the ttl and price strings of the promotion shown. Value equality and the hash cover
     * all four fields, and two null strings count as equal.
     */
    private static final class Promotion {
        private final int ttl;
        private final String price;
        private final String oldPrice;
        private final String sale;

        public Promotion(int ttl, String price, String oldPrice, String sale) {
            this.ttl = ttl;
            this.price = price;
            this.oldPrice = oldPrice;
            this.sale = sale;
        }

        public final String getOldPrice() {
            return this.oldPrice;
        }

        public final String getPrice() {
            return this.price;
        }

        public final String getSale() {
            return this.sale;
        }

        public final int getTtl() {
            return this.ttl;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Promotion) {
                    Promotion promotion = (Promotion) obj;
                    if (this.ttl != promotion.ttl || !Intrinsics.areEqual(this.price, promotion.price) || !Intrinsics.areEqual(this.oldPrice, promotion.oldPrice) || !Intrinsics.areEqual(this.sale, promotion.sale)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            int priceHash;
            int oldPriceHash;
            // Uses the usual multiply-by-31 combination, with a null field counted as 0.
            int result = this.ttl * 31;
            String price = this.price;
            int saleHash = 0;
            if (price != null) {
                priceHash = price.hashCode();
            } else {
                priceHash = 0;
            }
            result = (result + priceHash) * 31;
            String oldPrice = this.oldPrice;
            if (oldPrice != null) {
                oldPriceHash = oldPrice.hashCode();
            } else {
                oldPriceHash = 0;
            }
            result = (result + oldPriceHash) * 31;
            String sale = this.sale;
            if (sale != null) {
                saleHash = sale.hashCode();
            }
            return result + saleHash;
        }

        @Override
        public String toString() {
            int ttl = this.ttl;
            String price = this.price;
            String oldPrice = this.oldPrice;
            String sale = this.sale;
            return "Promotion(ttl=" + ttl + ", price=" + price + ", oldPrice=" + oldPrice + ", sale=" + sale + ")";
        }
    }
}
