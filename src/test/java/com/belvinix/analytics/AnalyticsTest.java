package com.belvinix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvinix.EventBus;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The app's events reach analytics: the start (ApplicationLoader, run by the runner) logs the app's
 * opening; sign-up and purchase are dispatched on the EventBus as SignupFragment and StorePanel do.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void appOpenSignUpAndPurchaseReachAnalytics() {
        List<String> logged = FirebaseAnalytics.getLoggedEvents();
        assertEquals("app_open", logged.get(logged.size() - 1));

        // SignupFragment sends the new user along; StorePanel sends nothing.
        EventBus.getInstance().dispatch(EventBus.USER_REGISTERED, (Object) null);
        EventBus.getInstance().dispatch(EventBus.purchaseCompleted);

        List<String> events = FirebaseAnalytics.getLoggedEvents().subList(logged.size(), FirebaseAnalytics.getLoggedEvents().size());
        assertTrue(events.containsAll(Arrays.asList("sign_up", "purchase")));
        assertEquals("sign_up", events.get(0));
        assertEquals("purchase", events.get(events.size() - 1));
    }
}
