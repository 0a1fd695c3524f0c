package com.belvinix.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvinix.NotificationCenter;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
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
     * Waits for the condition, running the paused main looper meanwhile: the controllers' coroutines
     * run on the main dispatcher, and NetworkManager's queue drains on a delayed post.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("timed out", true, condition.getAsBoolean());
    }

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
        assertEquals("localhost", PrefsLocator.mainPrefs().getString("domain", null));
    }
}
