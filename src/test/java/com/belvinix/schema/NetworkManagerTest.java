package com.belvinix.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvinix.q7.request.LoginByEmail;
import com.belvinix.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/** Requests cross the broker (mosquitto on 127.0.0.1:1883) to the backend stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Sends as the app's repositories do before a login (flag 1) and waits for the callback. The
     * paused looper freezes the clock, so it is advanced while waiting: delayed posts such as the
     * 1 s keep-alive that drains the queue run only then.
     */
    private static Object[] send(ApiMethod request) throws InterruptedException {
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        NetworkManager.getInstance().sendRequestWithRetry(request, (response, error) -> {
            result[0] = response;
            result[1] = error;
            done.countDown();
        }, 1);
        for (int i = 0; i < 100 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("no reply", 0, done.getCount());
        return result;
    }

    @Test
    public void configRequestIsAnsweredThroughTheBroker() throws Exception {
        Object[] result = send(new GetConfigRequest());
        assertNull(result[1]);
        assertEquals("localhost", ((Config) result[0]).primaryText);
    }

    @Test
    public void wrongLoginCodeComesBackAsStatusNotice() throws Exception {
        Object[] result = send(new LoginByEmail("nobody@example.com", "0000"));
        assertNull(result[0]);
        assertEquals("WrongCode", ((StatusNotice) result[1]).text);
    }
}
