package com.belvinix.ui.coinpacks;

import static com.belvinix.ui.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AuthController;
import com.belvinix.controllers.VerificationController;
import com.belvinix.schema.User;
import com.belvinix.server.Backend;
import com.belvinix.server.StoreHandlers;
import com.belvinix.ui.activity.LaunchActivity;
import com.belvinix.ui.cell.ClothesCell;
import com.belvinix.ui.cell.ClothesSetCell;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.TabStrip;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;
import com.belvinix.wallet.AppInitializer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The wardrobe, gift and coin pack jobs, driven through StorePanel and its panels as a user taps
 * them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    private LaunchActivity activity;
    private BaseFragment fragment;
    private StorePanel store;

    @Before
    public void start() throws Exception {
        Backend.start();
        // The activity where the app starts makes the billing client; on the login path it stays
        // open whether or not a user is logged in.
        activity = Robolectric.buildActivity(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("fromIntro", 1)).setup().get();
        FragmentHost host = new FragmentHost(activity);
        activity.setContentView(host);
        fragment = new BaseFragment();
        host.presentFragment(fragment, false, true);
    }

    @After
    public void stop() throws Exception {
        BillingClient.setPays(false);
        if (store != null) {
            store.release();
        }
        idle();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }


    /** Logs in by an emailed code, as LoginFragment does, and gives the user the coins. */
    private static User login(String email, int coins) throws Exception {
        VerificationController.INSTANCE.requestCode(email, "login");
        await(() -> Backend.code(email) != null);
        Boolean[] result = new Boolean[1];
        AuthController.INSTANCE.loginByEmail(email, Backend.code(email), ok -> {
            result[0] = ok;
            return Unit.INSTANCE;
        });
        await(() -> result[0] != null);
        assertTrue(result[0]);
        await(() -> Session.getCurrentUser() != null && email.startsWith(Session.getCurrentUser().firstName + "@"));
        StoreHandlers.setCoins(Session.getUserId(), coins);
        return Session.getCurrentUser();
    }

    private StorePanel open(User user, PanelHost panel) throws Exception {
        store = new StorePanel(fragment, user, panel);
        store.show();
        idle();
        return store;
    }

    private <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            collect(root, type, found);
        }
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    /** Taps the list's cell showing the item, as a finger would. */
    private void tapItem(long id) throws Exception {
        await(() -> cell(id) != null);
        // A tap soon after another one near it would be taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        ClothesCell cell = cell(id);
        RecyclerListView list = (RecyclerListView) cell.getParent();
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
        assertTrue(cell.isSelected());
    }

    private ClothesCell cell(long id) {
        for (ClothesCell cell : find(ClothesCell.class)) {
            if (cell.getClothes() != null && cell.getClothes().document.id == id) {
                return cell;
            }
        }
        return null;
    }

    /** Opens the wardrobe on its first store section, the "Tops" set. */
    private void openWardrobeSection(User user) throws Exception {
        open(user, new WardrobePanel(activity, false));
        await(() -> AppInitializer.getClothesSets().size() == 2 && !find(TabStrip.class).isEmpty());
        ViewGroup tabs = (ViewGroup) find(TabStrip.class).get(0).getChildAt(0);
        await(() -> tabs.getChildCount() > 2);
        tabs.getChildAt(2).performClick();
        idle();
    }

    private void apply(String label) throws Exception {
        for (SelectionBar bar : find(SelectionBar.class)) {
            if (label.equalsIgnoreCase(bar.rightLabel.getText().toString())) {
                bar.rightLabel.performClick();
                return;
            }
        }
        throw new AssertionError("no bar shows " + label);
    }

    private View coinPacks() {
        List<CoinPacksView> views = find(CoinPacksView.class);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Buys the first coin pack from the picker. */
    private void buyFirstPack() throws Exception {
        store.showCoinPacks();
        await(() -> coinPacks() != null);
        await(() -> !find(PromoPanelView.class).isEmpty());
        find(PromoPanelView.class).get(0).performClick();
    }

    @Test
    public void wearingAnItemBuysIt() throws Exception {
        User user = login("wear@example.com", 500);
        openWardrobeSection(user);
        tapItem(1002);
        apply(LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems));
        await(() -> StoreHandlers.owned(user.flags).contains(1002L));
        await(() -> !store.isShown());
        assertEquals(200, StoreHandlers.coins(user.flags));
        assertEquals(1002L, user.photo.items.get(0).document.id);
    }

    @Test
    public void aTopAndAHatAreWornTogether() throws Exception {
        User user = login("slots@example.com", 420);
        openWardrobeSection(user);
        tapItem(1001);
        // Two tops replace each other; the hat goes with the top.
        tapItem(1002);
        assertFalse(cell(1001).isSelected());
        tapItem(1003);
        apply(LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems));
        await(() -> !store.isShown());
        assertEquals(Arrays.asList(1002L, 1003L), StoreHandlers.owned(user.flags));
        assertEquals(70, StoreHandlers.coins(user.flags));
        assertEquals(2, user.photo.items.size());
    }

    @Test
    public void boughtTabsListWhatTheUserOwns() throws Exception {
        User user = login("bought@example.com", 500);
        openWardrobeSection(user);
        tapItem(1003);
        apply(LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems));
        await(() -> !store.isShown());
        store.release();
        openWardrobeSection(user);
        ViewGroup tabs = (ViewGroup) find(TabStrip.class).get(0).getChildAt(0);
        // emotions, gifts, the two sets, wishlist, bought items and the owned sets
        await(() -> tabs.getChildCount() == 7);
        tabs.getChildAt(5).performClick();
        idle();
        assertEquals(1003L, find(ClothesCell.class).get(0).getClothes().document.id);
        assertEquals(1, find(ClothesCell.class).size());
        tabs.getChildAt(6).performClick();
        await(() -> !find(ClothesSetCell.class).isEmpty());
        assertEquals(1, find(ClothesSetCell.class).size());
        assertEquals("Hats", find(ClothesSetCell.class).get(0).getClothesSet().clothes.name);
    }

    @Test
    public void notEnoughCoinsLeadsToTheCoinPacks() throws Exception {
        User user = login("poor@example.com", 10);
        openWardrobeSection(user);
        tapItem(1001);
        apply(LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> coinPacks() != null);
        assertEquals(10, StoreHandlers.coins(user.flags));
        assertTrue(StoreHandlers.owned(user.flags).isEmpty());
    }

    @Test
    public void giftGoesToTheOtherUser() throws Exception {
        User friend = login("friend@example.com", 0);
        StoreHandlers.wish(friend.flags, 1001);
        User giver = login("giver@example.com", 500);
        open(friend, new WishlistPanel(activity));
        tapItem(1001);
        apply(LocaleController.getString("StoreApplyGifts", R.string.StoreApplyGifts));
        await(() -> StoreHandlers.gifts(friend.flags).contains(1001L));
        await(() -> !store.isShown());
        assertEquals(400, StoreHandlers.coins(giver.flags));
    }

    @Test
    public void unpaidPurchaseLeavesTheCoins() throws Exception {
        User user = login("unpaid@example.com", 70);
        open(user, new WardrobePanel(activity, false));
        buyFirstPack();
        await(() -> LocaleController.getString("GooglePlayUserCancelled", R.string.GooglePlayUserCancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(70, StoreHandlers.coins(user.flags));
    }

    @Test
    public void paidPurchaseIsVerifiedAndCredited() throws Exception {
        User user = login("paid@example.com", 70);
        open(user, new WardrobePanel(activity, false));
        int[] shown = {-1};
        NotificationCenter.getInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void onEvent(int id, Object... args) {
                shown[0] = ((com.belvinix.CoinsUpdate) args[0]).balance.getAmount();
            }
        }, NotificationCenter.coinsChanged);
        BillingClient.setPays(true);
        int logged = FirebaseAnalytics.getLoggedEvents().size();
        buyFirstPack();
        await(() -> StoreHandlers.coins(user.flags) == 1070);
        // The wallet reloads with the credited coins.
        await(() -> shown[0] == 1070);
        // The purchase reaches analytics.
        assertTrue(FirebaseAnalytics.getLoggedEvents().subList(logged, FirebaseAnalytics.getLoggedEvents().size()).contains("purchase"));
    }
}
