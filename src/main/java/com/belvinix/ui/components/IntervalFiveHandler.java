package com.belvinix.ui.components;

import android.view.View;
import android.widget.LinearLayout;

import g.c0.b.l;
import g.c0.c.i_2;
import g.u;

/**
 * Tap callback for the five-minute item. f receives the tapped view and hands it to the owner.
 */
final class IntervalFiveHandler extends i_2 implements l {
    final EarnCoinsWelcomeView owner;

    IntervalFiveHandler(LinearLayout linearLayout, EarnCoinsWelcomeView earnCoinsWelcomeView) {
        super(1);
        this.owner = earnCoinsWelcomeView;
    }

    public final void select(View view) {
        this.owner.onIntervalSelected(view);
    }

    @Override
    public Object f(Object obj) {
        select((View) obj);
        return u.a;
    }
}
