package com.belvinix.controllers;

import static com.belvinix.controllers.DataLayerTest.await;
import static com.belvinix.controllers.DataLayerTest.observe;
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
 * The sign-in jobs of AuthController and the jobs that need a session, against the backend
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

    /** Asks for a code as LoginFragment does and reads it where the stand-in keeps it. */
    private static String requestCode(String email, String reason) throws Exception {
        VerificationController.INSTANCE.requestCode(email, reason);
        await(() -> Backend.code(email) != null);
        return Backend.code(email);
    }

    /**
     * Logs in as LoginFragment does. A login loads the app config (SessionManager.applyUser); that
     * load is awaited too, so that none is left halfway when the test host resets the main looper.
     */
    private static Boolean loginByEmail(String email, String code) throws Exception {
        CountDownLatch configLoaded = observe(NotificationCenter.appConfigLoaded);
        Boolean[] result = new Boolean[1];
        AuthController.INSTANCE.loginByEmail(email, code, ok -> {
            result[0] = ok;
            return Unit.INSTANCE;
        });
        await(() -> result[0] != null);
        if (result[0]) {
            await(() -> configLoaded.getCount() == 0);
        }
        return result[0];
    }

    @Test
    public void loginByEmailAppliesTheSession() throws Exception {
        assertTrue(loginByEmail("ann@example.com", requestCode("ann@example.com", "login")));
        assertTrue(Session.isLoggedIn());
        assertEquals("ann", Session.getCurrentUser().firstName);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        requestCode("bob@example.com", "login");
        assertFalse(loginByEmail("bob@example.com", "wrong"));
    }

    @Test
    public void registrationGivesASession() throws Exception {
        com.belvinix.model.Session[] result = new com.belvinix.model.Session[1];
        AuthController.INSTANCE.registration("Cat", 1, 2, 3, 20, "en", session -> {
            result[0] = session;
            return Unit.INSTANCE;
        });
        await(() -> result[0] != null);
        assertEquals("Cat", result[0].getUser().firstName);
    }

    @Test
    public void logoutResetsTheSession() throws Exception {
        loginByEmail("dan@example.com", requestCode("dan@example.com", "login"));
        CountDownLatch loggedOut = observe(NotificationCenter.userLoggedOut);
        AuthController.INSTANCE.logout(true);
        await(() -> loggedOut.getCount() == 0);
        assertFalse(Session.isLoggedIn());
    }

    @Test
    public void emailIsChangedByCode() throws Exception {
        loginByEmail("eve@example.com", requestCode("eve@example.com", "login"));
        String code = requestCode("eve2@example.com", "change-email");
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
        loginByEmail("fay@example.com", requestCode("fay@example.com", "login"));
        CoinsUpdate[] update = new CoinsUpdate[1];
        NotificationCenter.getGlobalInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void onEvent(int id, Object... args) {
                update[0] = (CoinsUpdate) args[0];
            }
        }, NotificationCenter.COINS_UPDATED);
        WalletLoader.load();
        await(() -> update[0] != null);
        assertEquals(0, update[0].balance.getAmount());
    }

    @Test
    public void userIsWhitelisted() throws Exception {
        loginByEmail("gus@example.com", requestCode("gus@example.com", "login"));
        SingletonRequests.getInstance().reportCount(4242);
        await(() -> Backend.isWhitelisted(Session.getUserId(), 4242));
    }
}
