package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.settle;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.belvinix.AssetFileManager;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.User;
import com.belvinix.server.StoreHandlers;
import com.belvinix.ui.cell.ClothesCell;
import com.belvinix.ui.cell.ClothesSetCell;
import com.belvinix.ui.coinpacks.CoinCounter;
import com.belvinix.ui.coinpacks.CoinPacksView;
import com.belvinix.ui.coinpacks.PromoPanelView;
import com.belvinix.ui.coinpacks.SelectionBar;
import com.belvinix.ui.coinpacks.StorePanel;
import com.belvinix.ui.coinpacks.WishlistPanel;
import com.belvinix.ui.components.AvatarView2;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.TabStrip;
import com.belvinix.wallet.AppInitializer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The wardrobe, gift and coin pack jobs, driven through StorePanel and its panels over the start
 * room's chat on LaunchActivity as a user taps them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    private LaunchActivity activity;

    @After
    public void stop() {
        BillingClient.setPays(false);
    }

    /** Logs in by an emailed code with the coins given, and starts the app on the start room's chat. */
    private User login(String email, int coins) throws Exception {
        Screens.login(email);
        StoreHandlers.setCoins(Session.getUserId(), coins);
        activity = Screens.launch();
        return Session.getCurrentUser();
    }

    /** The shown views of the type in the app's windows (the store panel is a window of its own). */
    private <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            all(root, type).stream().filter(View::isShown).forEach(found::add);
        }
        return found;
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
        settle();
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

    /** Opens the wardrobe from the start room's chat menu on its first store section, the "Tops" set. */
    private void openWardrobeSection() throws Exception {
        HubRoutesTest.pickMenu(activity, R.string.Wardrobe);
        await(() -> AppInitializer.getClothesSets().size() == 2 && !find(TabStrip.class).isEmpty());
        ViewGroup tabs = (ViewGroup) find(TabStrip.class).get(0).getChildAt(0);
        await(() -> tabs.getChildCount() > 2);
        tabs.getChildAt(2).performClick();
        settle();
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

    /** Applies the picked items and waits for the wardrobe to take them and close. */
    private void applyItems() throws Exception {
        apply(LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems));
        await(() -> find(SelectionBar.class).isEmpty());
    }

    private View coinPacks() {
        List<CoinPacksView> views = find(CoinPacksView.class);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Buys the first coin pack from the picker the wardrobe's coin counter opens. */
    private void buyFirstPack() throws Exception {
        HubRoutesTest.pickMenu(activity, R.string.Wardrobe);
        await(() -> !find(CoinCounter.class).isEmpty());
        find(CoinCounter.class).get(0).performClick();
        await(() -> coinPacks() != null);
        await(() -> !find(PromoPanelView.class).isEmpty());
        find(PromoPanelView.class).get(0).performClick();
    }

    /** What the view draws, as Robolectric's canvas records it: each bitmap by the file it came from. */
    private static String drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void aTopAndAHatAreWornTogether() throws Exception {
        User user = login("slots@example.com", 420);
        openWardrobeSection();
        // The top's picture where its download leaves it (the stand-in serves none): picked, the
        // character tries it on.
        await(() -> cell(1001) != null);
        File picture = AssetFileManager.getFile(cell(1001).getClothes().document, true);
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AvatarView2 character = find(AvatarView2.class).get(0);
        tapItem(1001);
        await(() -> drawn(character).contains(picture.getPath()));
        // Two tops replace each other; the hat goes with the top.
        tapItem(1002);
        assertFalse(cell(1001).isSelected());
        tapItem(1003);
        applyItems();
        assertEquals(Arrays.asList(1002L, 1003L), StoreHandlers.owned(user.id));
        assertEquals(70, StoreHandlers.coins(user.id));
        assertEquals(Arrays.asList(1002L, 1003L), StoreHandlers.worn(user.id));
        // The next login: both are picked as worn, and another top replaces the old one.
        login("slots@example.com", 170);
        openWardrobeSection();
        assertTrue(cell(1002).isSelected() && cell(1003).isSelected());
        assertTrue(find(SelectionBar.class).isEmpty());
        tapItem(1001);
        applyItems();
        assertEquals(Arrays.asList(1001L, 1003L), StoreHandlers.worn(user.id));
        assertEquals(70, StoreHandlers.coins(user.id));
    }

    @Test
    public void boughtTabsListWhatTheUserOwns() throws Exception {
        User user = login("bought@example.com", 500);
        openWardrobeSection();
        tapItem(1003);
        applyItems();
        openWardrobeSection();
        ViewGroup tabs = (ViewGroup) find(TabStrip.class).get(0).getChildAt(0);
        // emotions, gifts, the two sets, wishlist, bought items and the owned sets
        await(() -> tabs.getChildCount() == 7);
        tabs.getChildAt(5).performClick();
        settle();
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
        openWardrobeSection();
        tapItem(1001);
        apply(LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> coinPacks() != null);
        assertEquals(10, StoreHandlers.coins(user.id));
        assertTrue(StoreHandlers.owned(user.id).isEmpty());
    }

    @Test
    public void giftGoesToTheOtherUser() throws Exception {
        User giver = login("giver@example.com", 400);
        User friend = Screens.signUp("friend").info;
        StoreHandlers.wish(friend.id, 1002, 1003);
        // As another user's profile opens their wishlist, on its own tab: a top and a hat are given together.
        StorePanel store = new StorePanel(top(activity), friend, new WishlistPanel(activity));
        store.show();
        await(() -> !find(TabStrip.class).isEmpty());
        ((ViewGroup) find(TabStrip.class).get(0).getChildAt(0)).getChildAt(0).performClick();
        await(() -> find(ClothesCell.class).size() == 2);
        tapItem(1002);
        tapItem(1003);
        apply(LocaleController.getString("StoreApplyGifts", R.string.StoreApplyGifts));
        await(() -> !store.isShown());
        assertEquals(Arrays.asList(1002L, 1003L), StoreHandlers.gifts(friend.id));
        assertEquals(50, StoreHandlers.coins(giver.id));
        // They left the wishlist: a reload of it finds it empty.
        AppInitializer.loadGuestList(friend.id);
        await(() -> AppInitializer.getGuestList(friend.id).isEmpty());
    }

    @Test
    public void unpaidPurchaseLeavesTheCoins() throws Exception {
        User user = login("unpaid@example.com", 70);
        buyFirstPack();
        await(() -> LocaleController.getString("GooglePlayUserCancelled", R.string.GooglePlayUserCancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(70, StoreHandlers.coins(user.id));
    }

    @Test
    public void paidPurchaseIsVerifiedAndCredited() throws Exception {
        User user = login("paid@example.com", 70);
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
        await(() -> StoreHandlers.coins(user.id) == 1070);
        // The wallet reloads with the credited coins.
        await(() -> shown[0] == 1070);
        // The purchase reaches analytics.
        assertTrue(FirebaseAnalytics.getLoggedEvents().subList(logged, FirebaseAnalytics.getLoggedEvents().size()).contains("purchase"));
    }
}
