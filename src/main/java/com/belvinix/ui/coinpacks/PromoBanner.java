/*
 * Builds a red promo strip with a discount badge, a coin icon, a price line and a countdown pill
 * that holds the timer text and a close button. setData fills the labels from a PromoOffer and
 * stores its count in the coins field, which updateCountdown later reads. While the view is
 * attached, a java.util.Timer fires every second off the main thread and posts tick to the UI
 * thread. When the time runs out the timer is cancelled and the delegate gets
 * onPromoAction(false); the close button sends onPromoAction(true).
 */
package com.belvinix.ui.coinpacks;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.NetworkManager;
import com.belvinix.ui.components.LayoutHelper;

import kotlin.NoWhenBranchMatchedException;

import java.util.Timer;
import java.util.TimerTask;

public final class PromoBanner extends FrameLayout {
    private final TextView priceView;
    private final TextView timeView;
    private final TextView discountLabel;
    /**
     * Non-null only while attached and not yet expired; every place that replaces or drops it
     * cancels the old timer first.
     */
    private Timer timer;
    /**
     * Set by setData from PromoOffer.getCoins and read by updateCountdown as the end moment
     * compared against server time.
     */
    private int coins;
    /**
     * Optional listener; both callback sites check it for null first.
     */
    private PromoDelegate delegate;

    public PromoBanner(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#E94560"));

        final DiscountBadge discountBadge = new DiscountBadge(this, getContext());
        discountBadge.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        discountBadge.setTextColor(Color.WHITE);
        discountBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        discountBadge.setTypeface(AndroidUtilities.getTypeface(1));
        // Placeholder until setData chooses -50% or -70%.
        discountBadge.setText("-70%");
        // Children are placed by left margin: badge at 16, coin icon at 72, price at 96, all
        // start-aligned and vertically centred.
        addView((View)discountBadge, LayoutHelper.createFrame(
                -2, -2, 8388627,
                16, 0, 0, 0
        ));
        this.discountLabel = discountBadge;

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_coin_gold);
        addView((View)icon, LayoutHelper.createFrame(
                16, 16, 8388627,
                72, 0, 0, 0
        ));

        TextView priceLabel = new TextView(getContext());
        priceLabel.setTextColor(Color.WHITE);
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        priceLabel.setTypeface(AndroidUtilities.getTypeface(1));
        addView((View)priceLabel, LayoutHelper.createFrame(
                -2, -2, 8388627,
                96, 0, 0, 0
        ));
        this.priceView = priceLabel;

        CountdownPill countdownPill = new CountdownPill(this, getContext());
        countdownPill.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(8), AndroidUtilities.dp(10), AndroidUtilities.dp(8));

        TextView timeText = new TextView(countdownPill.getContext());
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeText.setTypeface(AndroidUtilities.getTypeface(1));
        // Placeholder shown until the first tick replaces it.
        timeText.setText("12:00:00");
        countdownPill.addView((View)timeText, LayoutHelper.createLinear(
                -2, -2, 1.f, 8388629,
                0, 0, 0, 0
        ));
        this.timeView = timeText;

        ImageView close = new ImageView(countdownPill.getContext());
        close.setImageResource(R.drawable.ic_clear);
        // Dimmed close icon; tapping it passes true to the delegate, whereas expiry passes false.
        close.setAlpha(0.3f);
        countdownPill.addView((View)close, LayoutHelper.createLinear(
                16, 16, 1.f, 8388629,
                10, 0, 0, 0
        ));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PromoDelegate promoDelegate = getDelegate();
                if(promoDelegate != null) {
                    promoDelegate.onPromoAction(true);
                }
            }
        });

        // 8388629 is Gravity.END | Gravity.CENTER_VERTICAL, which pins the pill to the trailing
        // edge with a right margin of 8.
        addView((View)countdownPill, LayoutHelper.createFrame(
                -2, -2, 8388629,
                0, 0, 8, 0
        ));
    }

    /**
     * Static entry point called by the timer's UI-thread runnable; it only forwards to
     * updateCountdown.
     */
    public static final void tick(PromoBanner promoBanner) {
        promoBanner.updateCountdown();
    }

    // Shows the remaining time as h:mm:ss, or stops the timer once it has run out.
    private void updateCountdown() {
        // Example: a difference of 3725 seconds gives 1 hour, 125 seconds left, 2 minutes and 5
        // seconds, shown as "1:02:05"; hours are not padded and can exceed 23.
        int endTime;
        int diff;
        endTime = coins;
        NetworkManager instance = NetworkManager.getInstance();
        // Clamped at 0, so an end time already past counts as expired instead of showing a
        // negative time.
        diff = Math.max(0, endTime - instance.getServerTime());
        if (diff > 0) {
            int hours;
            int rem;
            int minutes;
            int seconds;
            String m;
            String s;
            hours = diff / 3600;
            rem = diff % 3600;
            minutes = rem / 60;
            seconds = rem % 60;
            StringBuilder sb = new StringBuilder();
            sb.append(hours);
            sb.append(":");
            m = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
            sb.append(m);
            sb.append(":");
            s = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
            sb.append(s);
            String text = sb.toString();
            timeView.setText(text);
            return;
        }
        // Expiry path: cancelling and nulling the timer stops the scheduled ticks before the
        // delegate is told.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
        PromoDelegate promoDelegate = delegate;
        if (promoDelegate != null) {
            promoDelegate.onPromoAction(false);
        }
    }

    public final PromoDelegate getDelegate() {
        return this.delegate;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling any earlier timer first keeps a re-attach from leaving two timers ticking.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }

        Timer newTimer = new Timer();

        // Delay 0 and period 1000 ms run the first update at once and then every second; TimerTask
        // runs on the timer's own thread, so the view is only touched through runOnUIThread.
        newTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        PromoBanner.tick(PromoBanner.this);
                    }
                });
            }
        }, 0, 1000);
        this.timer = newTimer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the timer so no ticks keep posting to a view that is off screen.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
    }

    /**
     * The coin text comes from the offer's class, not from getCoins, and any offer other than
     * SmallPromo, MediumPromo or Coins10000Offer throws NoWhenBranchMatchedException.
     */
    public final void setData(PromoOffer promo) {
        coins = promo.getCoins();
        String coinsText;
        if (promo instanceof SmallPromo) {
            coinsText = "1000";
        } else if (promo instanceof MediumPromo) {
            coinsText = "5000";
        } else if (promo instanceof Coins10000Offer) {
            coinsText = "10000";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // Builds "<coins> = <price>" with only the "=" tinted pink; for "1000 " eq is 5 and
        // afterEq is 6, so the span covers exactly that one character.
        SpannableStringBuilder label = new SpannableStringBuilder();
        label.append(coinsText);
        label.append(" ");
        int eq = label.length();
        label.append("=");
        int afterEq = label.length();
        int parsedColor = Color.parseColor("#f4a2af");
        label.setSpan(new ForegroundColorSpan(parsedColor), eq, afterEq, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.append(" ");
        label.append(promo.getPrice());
        priceView.setText(label);
        // Only SmallPromo gets -50%; the other two types get -70%.
        discountLabel.setText(promo instanceof SmallPromo ? "-50%" : "-70%");
    }

    public final void setDelegate(PromoDelegate promoDelegate) {
        this.delegate = promoDelegate;
    }

    /**
     * isCancel is true for the close button and false when the countdown expires.
     */
    public interface PromoDelegate {
        void onPromoAction(boolean isCancel);
    }
}
