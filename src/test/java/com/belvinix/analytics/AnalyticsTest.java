/*
 * Checks that the most recent event in the analytics library's logged-event list is app_open, once
 * the application has started under Robolectric.
 */
package com.belvinix.analytics;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The app's start (ApplicationLoader, run by the runner) logs the app's opening to analytics. The
 * sign-up and the purchase are checked where their screens dispatch them (SignInJobsTest,
 * StoreJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Test
    public void appOpenReachesAnalytics() {
        List<String> logged = FirebaseAnalytics.getLoggedEvents();
        // Only the last event is compared, so events logged earlier do not matter; an empty list
        // makes get(-1) throw.
        assertEquals("app_open", logged.get(logged.size() - 1));
    }
}
