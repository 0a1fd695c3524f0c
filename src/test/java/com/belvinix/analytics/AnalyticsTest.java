package com.belvinix.analytics;

import static org.junit.Assert.assertEquals;

import com.belvinix.EventBus;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's events reach analytics: the start (ApplicationLoader, run by the runner) logs the app's
 * opening, and a sign-up is dispatched on the EventBus as SignupFragment does (the purchase is
 * checked in StoreJobsTest, where StorePanel dispatches it).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void appOpenAndSignUpReachAnalytics() {
        List<String> logged = FirebaseAnalytics.getLoggedEvents();
        assertEquals("app_open", logged.get(logged.size() - 1));

        // SignupFragment sends the new user along, which analytics doesn't read.
        EventBus.getInstance().dispatch(EventBus.USER_REGISTERED, (Object) null);

        List<String> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals("sign_up", events.get(events.size() - 1));
        assertEquals("sign_up", events.get(logged.size()));
    }
}
