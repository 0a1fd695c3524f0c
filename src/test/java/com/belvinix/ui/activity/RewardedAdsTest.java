/*
 * Checks the coin button in the start room chat's action bar against the ad_settings prefs and
 * AdHandlers. Each test signs a user in and writes ad_settings before launch, so the button's
 * first check reads those values. It then finds the CoinSpinnerView and waits for it to become
 * visible before clicking. One test watches an ad and awaits the credited coins; the other picks a
 * frequency in an overlay window and awaits it in the prefs.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.launch;
import static com.belvinix.ui.activity.Screens.settle;
import static com.belvinix.ui.activity.Screens.signUp;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.belvinix.ApplicationLoader;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.server.AdHandlers;
import com.belvinix.server.Backend;
import com.belvinix.ui.components.CoinSpinnerView;
import com.belvinix.ui.components.EarnCoinsWelcomeView;
import com.belvinix.ui.components.SelectableItemView;
import com.belvinix.ui.components.TextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The rewarded ads of the start room's chat on the app's LaunchActivity against the backend
 * stand-in: the "+5" coin button shows once the ad config is loaded and consent is given; watching
 * an ad credits the coins, and the choice of how often ads come is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /**
     * The private prefs file that the tests write before launch and read back afterwards.
     */
    private static SharedPreferences adSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void watchingAnAdCreditsTheCoins() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("viewer");
        signIn(me);
        // Ads every 10 minutes (setting 3), the last one long ago.
        adSettings().edit().putInt("PREFS_STATUS_KEY_v5", 3).putLong("PREFS_LAST_TIME_KEY_v5", 1).commit();
        CoinSpinnerView coins = all(top(launch()).actionBar, CoinSpinnerView.class).get(0);

        await(() -> coins.getVisibility() == View.VISIBLE);
        coins.performClick();

        // The user's balance on the Backend must reach exactly 5 coins.
        await(() -> AdHandlers.coins(me.info.id) == 5);
        // The next ad is 10 minutes away.
        await(() -> coins.getVisibility() == View.GONE);
        // settle lets pending UI work finish before the test ends.
        settle();
    }

    @Test
    public void frequencyChoiceIsKept() throws Exception {
        Backend.start();
        signIn(signUp("chooser"));
        // No choice made yet, the last ad long ago: the coin button offers the choice.
        adSettings().edit().putLong("PREFS_LAST_TIME_KEY_v5", 1).commit();
        LaunchActivity activity = launch();
        CoinSpinnerView coins = all(top(activity).actionBar, CoinSpinnerView.class).get(0);
        await(() -> coins.getVisibility() == View.VISIBLE);

        coins.performClick();
        // The overlay opens in its own window, so views are searched across all windows the shadow
        // WindowManager holds.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<EarnCoinsWelcomeView> overlay = new ArrayList<>();
        // Each poll adds whatever overlay views it finds, and the wait ends on the first pass that
        // found any.
        await(() -> {
            for (View view : windows.getViews()) {
                overlay.addAll(all(view, EarnCoinsWelcomeView.class));
            }
            return !overlay.isEmpty();
        });
        // The rows are taken as the parent of the first SelectableItemView, so the children below
        // are picked by their position in that parent.
        ViewGroup rows = (ViewGroup) all(overlay.get(0), SelectableItemView.class).get(0).getParent();
        // Every 10 minutes, then Apply.
        rows.getChildAt(4).performClick();
        all(rows, TextButton.class).get(0).performClick();

        await(() -> adSettings().getInt("PREFS_STATUS_KEY_v5", -1) == 3);
        await(() -> coins.getVisibility() == View.GONE);
        settle();
        // Read again after settle, so nothing written later has replaced the choice.
        assertEquals(3, adSettings().getInt("PREFS_STATUS_KEY_v5", -1));
    }
}
