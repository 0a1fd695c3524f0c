package com.belvinix.controllers;

import static com.belvinix.ui.activity.Screens.await;
import static org.junit.Assert.assertEquals;

import com.belvinix.NotificationCenter;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The data layer's jobs as the app runs them: a controller, its use case from Koin (started by
 * ApplicationLoader), the gateway's repository and NetworkManager, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Returns a latch that the first event of the given id counts down; later events change
     * nothing more. The observer is never removed, so it stays on the NotificationCenter instance
     * after the test.
     */
    public static CountDownLatch observe(int id) {
        CountDownLatch latch = new CountDownLatch(1);
        NotificationCenter.getInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void onEvent(int event, Object... args) {
                latch.countDown();
            }
        }, id);
        return latch;
    }

    @Test
    public void appConfigIsLoadedCachedAndAnnounced() throws Exception {
        CountDownLatch loaded = observe(NotificationCenter.appConfigLoaded);
        AppController.INSTANCE.loadAppConfig();
        await(() -> loaded.getCount() == 0);
        assertEquals("localhost", AppController.INSTANCE.getHost());
        // The host must be held in memory and also stored under the domain key of the main
        // preferences.
        assertEquals("localhost", PrefsLocator.mainPrefs().getString("domain", null));
    }
}
