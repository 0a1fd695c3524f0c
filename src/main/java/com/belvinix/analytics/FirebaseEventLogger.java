/*
 * Forwards three app events from the shared EventBus to Firebase Analytics as events without
 * parameters; constructing an instance is what subscribes it.
 */
package com.belvinix.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvinix.EventBus;

public final class FirebaseEventLogger implements EventBus.Listener {
    private final FirebaseAnalytics analytics;

    public FirebaseEventLogger(Context context) {
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        analytics = instance;

        // The listener is registered under the same three ids that onEvent checks below.
        EventBus.getInstance().addListener(this, EventBus.EVENT_APP_OPEN);
        EventBus.getInstance().addListener(this, EventBus.EVENT_SIGN_UP);
        EventBus.getInstance().addListener(this, EventBus.EVENT_PURCHASE);
    }

    @Override
    public void onEvent(int event, Object... args) {
        // Only the three subscribed ids are mapped; args are ignored and any other id logs
        // nothing.
        if (event == EventBus.EVENT_APP_OPEN) {
            analytics.logEvent("app_open", null);
        } else if (event == EventBus.EVENT_SIGN_UP) {
            analytics.logEvent("sign_up", null);
        } else if (event == EventBus.EVENT_PURCHASE) {
            analytics.logEvent("purchase", null);
        }
    }
}
