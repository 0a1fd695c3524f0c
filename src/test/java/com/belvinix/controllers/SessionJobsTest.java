package com.belvinix.controllers;

import static com.belvinix.controllers.DataLayerTest.observe;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvinix.CoinsUpdate;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.server.Backend;
import com.belvinix.wallet.WalletLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The jobs that need a session (logout, email change, wallet, whitelist), against the backend
 * stand-in, as the app joins them: controller, use case from Koin, repository, NetworkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void logoutResetsTheSession() throws Exception {
        login("dan@example.com");
        // The latch is created before logout, so the userLoggedOut event cannot arrive before
        // anything is observing it.
        CountDownLatch loggedOut = observe(NotificationCenter.userLoggedOut);
        AuthController.INSTANCE.logout(true);
        await(() -> loggedOut.getCount() == 0);
        assertFalse(Session.isLoggedIn());
    }

    @Test
    public void emailIsChangedByCode() throws Exception {
        login("eve@example.com");
        VerificationController.INSTANCE.requestCode("eve2@example.com", "change-email");
        await(() -> Backend.code("eve2@example.com") != null);
        String code = Backend.code("eve2@example.com");
        // A null entry means the callback has not run yet; the Kotlin lambda has to return Unit.
        Boolean[] result = new Boolean[1];
        AccountController.INSTANCE.changeEmail("eve2@example.com", code, ok -> {
            result[0] = ok;
            return Unit.INSTANCE;
        });
        await(() -> result[0] != null);
        assertTrue(result[0]);
    }

    @Test
    public void walletIsLoaded() throws Exception {
        login("fay@example.com");
        CoinsUpdate[] update = new CoinsUpdate[1];
        // This observer is on the global NotificationCenter instance, not on the one from
        // getInstance that the other tests use.
        NotificationCenter.getGlobalInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void onEvent(int id, Object... args) {
                update[0] = (CoinsUpdate) args[0];
            }
        }, NotificationCenter.COINS_UPDATED);
        WalletLoader.load();
        await(() -> update[0] != null);
        // A newly signed-up account is expected to hold a balance of 0.
        assertEquals(0, update[0].balance.getAmount());
    }

    @Test
    public void userIsWhitelisted() throws Exception {
        login("gus@example.com");
        SingletonRequests.getInstance().reportCount(4242);
        await(() -> Backend.isWhitelisted(Session.getUserId(), 4242));
    }
}
