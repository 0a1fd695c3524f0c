package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.ChatActivityTest.find;
import static com.belvinix.ui.activity.ChatActivityTest.logIn;
import static com.belvinix.ui.activity.Screens.signUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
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
import com.belvinix.ui.frame.FragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The rewarded ads of the chat screen against the backend stand-in: the "+5" coin button shows once
 * the ad config is loaded and consent is given; watching an ad credits the coins, and the choice of
 * how often ads come is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    private Activity activity;

    /** A chat screen on a host that is resumed, as LaunchActivity's is. */
    private ChatActivity open(int userId) {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        FragmentHost host = new FragmentHost(activity);
        activity.setContentView(host);
        host.onResume();
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        ChatActivity chat = new ChatActivity(args);
        host.presentFragment(chat, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static SharedPreferences adSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    /** Runs the main looper a while, so the work a step started ends. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void watchingAnAdCreditsTheCoins() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("viewer");
        AuthAuthorization friend = signUp("poster");
        logIn(me);
        // Ads every 10 minutes (setting 3), the last one long ago.
        adSettings().edit().putInt("PREFS_STATUS_KEY_v5", 3).putLong("PREFS_LAST_TIME_KEY_v5", 1).commit();
        ChatActivity chat = open(friend.info.flags);
        CoinSpinnerView coins = find(chat.actionBar, CoinSpinnerView.class);

        await(() -> coins.getVisibility() == View.VISIBLE);
        coins.performClick();

        await(() -> AdHandlers.coins(me.info.flags) == 5);
        // The next ad is 10 minutes away.
        await(() -> coins.getVisibility() == View.GONE);
        settle();
    }

    @Test
    public void frequencyChoiceIsKept() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("chooser");
        AuthAuthorization friend = signUp("other");
        logIn(me);
        // No choice made yet, the last ad long ago: the coin button offers the choice.
        adSettings().edit().putLong("PREFS_LAST_TIME_KEY_v5", 1).commit();
        ChatActivity chat = open(friend.info.flags);
        CoinSpinnerView coins = find(chat.actionBar, CoinSpinnerView.class);
        await(() -> coins.getVisibility() == View.VISIBLE);

        coins.performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        EarnCoinsWelcomeView[] overlay = new EarnCoinsWelcomeView[1];
        await(() -> {
            for (View view : windows.getViews()) {
                overlay[0] = overlay[0] != null ? overlay[0] : find(view, EarnCoinsWelcomeView.class);
            }
            return overlay[0] != null;
        });
        ViewGroup rows = (ViewGroup) find(overlay[0], SelectableItemView.class).getParent();
        // Every 10 minutes, then Apply.
        rows.getChildAt(4).performClick();
        find(rows, TextButton.class).performClick();

        await(() -> adSettings().getInt("PREFS_STATUS_KEY_v5", -1) == 3);
        await(() -> coins.getVisibility() == View.GONE);
        settle();
        assertEquals(3, adSettings().getInt("PREFS_STATUS_KEY_v5", -1));
    }
}
