package com.belvinix.ui.components;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Tap callback for the five-minute item. invoke receives the tapped view and hands it to the owner.
 */
final class IntervalFiveHandler extends Lambda implements Function1 {
    final EarnCoinsWelcomeView owner;

    IntervalFiveHandler(LinearLayout linearLayout, EarnCoinsWelcomeView earnCoinsWelcomeView) {
        super(1);
        this.owner = earnCoinsWelcomeView;
    }

    public final void select(View view) {
        this.owner.onIntervalSelected(view);
    }

    @Override
    public Object invoke(Object obj) {
        select((View) obj);
        return Unit.INSTANCE;
    }
}
