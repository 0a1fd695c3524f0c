/*
 * Drives the app from sign-in through the start room's chat menu into the hub screens, and after
 * each pick checks which screen ends up on top. startRoom signs in a fresh user and returns the
 * activity whose top screen every later step reads. pickMenu, myProfile and roomProfile build on
 * it, and both profile helpers wait for the screen class and a loaded-notification latch together
 * before returning. windowViews searches every window Robolectric's window manager holds, so it
 * also finds views that show outside the activity's own content.
 */
package com.belvinix.ui.activity;

import static com.belvinix.controllers.DataLayerTest.observe;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.find;
import static com.belvinix.ui.activity.Screens.tap;
import static com.belvinix.ui.activity.Screens.text;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.server.Backend;
import com.belvinix.server.ProfileHandlers;
import com.belvinix.server.RoomHandlers;
import com.belvinix.ui.cell.AlbumCellView;
import com.belvinix.ui.components.TabStrip;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.ActionBarMenuItem;
import com.belvinix.wallet.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The hubs' routes as a user takes them from the app's start: logged in through the login
 * screens into the start room's chat, then its menu, and the profile rows reached from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HubRoutesTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /**
     * Starts the Backend, launches sign-in and enters the email, then waits for the backend to
     * issue a code for it. Only then does it type the code, because Backend.code returns null
     * until the code exists. It returns once the start room is asserted, so callers can drive the
     * room's menu straight away; PrivateChatsTest reuses it for the same purpose.
     */
    static Activity startRoom(String email) throws Exception {
        Backend.start();
        Activity activity = SignInJobsTest.launch(1);
        SignInJobsTest.enterEmail(activity, email);
        await(() -> Backend.code(email) != null);
        SignInJobsTest.enterCode(activity, Backend.code(email));
        SignInJobsTest.assertInStartRoom(activity);
        return activity;
    }

    /**
     * text is a string resource id, not a label: it is resolved through the activity and matched
     * against the menu on the current top screen.
     */
    static void pickMenu(Activity activity, int text) throws Exception {
        ScreenHost.pickMenu(top(activity), activity.getString(text));
    }

    /** The chat's private chats, then their profile item: my profile, once my albums loaded. */
    private static void myProfile(Activity activity) throws Exception {
        // The latch is registered before the menu pick, so a DIALOG_LOADED fired while the screens
        // open is still counted.
        CountDownLatch loaded = observe(NotificationCenter.DIALOG_LOADED);
        pickMenu(activity, R.string.PrivateChats);
        await(() -> top(activity) instanceof ChatDialogsActivity);
        // In the chats list, the first ActionBarMenuItem of the action bar is the one that leads
        // to ProfileActivity.
        Screens.first(top(activity).actionBar, ActionBarMenuItem.class).performClick();
        // Both conditions must hold: ProfileActivity on top alone does not mean its albums have
        // arrived.
        await(() -> top(activity) instanceof ProfileActivity && loaded.getCount() == 0);
    }

    /** The room's row in the chat's rooms list, then its profile, once the room loaded. */
    private static void roomProfile(Activity activity, String title) throws Exception {
        pickMenu(activity, R.string.Rooms);
        // Waits for the room's row as well as the screen class, because the tap below finds the
        // row by its title.
        await(() -> top(activity) instanceof RoomsActivity && !ScreenHost.withText(ScreenHost.list(top(activity)), title).isEmpty());
        // Registered just before the tap, so it counts the room info load that the tap starts.
        CountDownLatch loaded = observe(NotificationCenter.roomInfoDidLoad);
        ScreenHost.tap(ScreenHost.list(top(activity)), title);
        await(() -> top(activity) instanceof ProfileActivity && loaded.getCount() == 0);
    }

    /**
     * Collects views of the given type across all windows the shadowed WindowManager tracks, not
     * only the activity's content. It returns an empty list when nothing matches, and callers poll
     * on that.
     */
    private static List<View> windowViews(Activity activity, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Shadow.extract yields Robolectric's ShadowWindowManagerImpl, whose getViews lists the
        // root view of each added window.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            found.addAll(Screens.all(window, type));
        }
        return found;
    }

    @Test
    public void chatOpensThePrivateChats() throws Exception {
        Activity activity = startRoom("hubchats@example.com");
        pickMenu(activity, R.string.PrivateChats);
        // Only the class of the top screen is checked here; the list's contents are covered in
        // PrivateChatsTest.
        await(() -> top(activity) instanceof ChatDialogsActivity);
    }

    @Test
    public void chatOpensTheRooms() throws Exception {
        Activity activity = startRoom("hubrooms@example.com");
        pickMenu(activity, R.string.Rooms);
        await(() -> top(activity) instanceof RoomsActivity);
    }

    @Test
    public void chatOpensTheWardrobe() throws Exception {
        Activity activity = startRoom("hubwardrobe@example.com");
        pickMenu(activity, R.string.Wardrobe);
        // The wardrobe's tabs in the store panel's window, once its catalog loaded.
        await(() -> !windowViews(activity, TabStrip.class).isEmpty() && AppInitializer.getClothesSets().size() == 2);
    }

    @Test
    public void profileListsMyAlbumAndOpensIt() throws Exception {
        Activity activity = startRoom("hubalbums@example.com");
        // The album is created after sign-in but before the profile opens, so the profile's first
        // load must already include it.
        int albumId = AlbumsTest.createAlbum("Summer", true);
        myProfile(activity);
        await(() -> !ScreenHost.withText(top(activity).getFragmentView(), "Summer").isEmpty());
        // With one album created, the first AlbumCellView is Summer's.
        Screens.first(top(activity).getFragmentView(), AlbumCellView.class).performClick();
        await(() -> top(activity) instanceof AlbumFragment);
        // The fragment must carry the same album id that createAlbum returned, under album_id.
        assertEquals(albumId, top(activity).getArgs().getInt("album_id"));
    }

    @Test
    public void profileOpensNewAlbum() throws Exception {
        Activity activity = startRoom("hubnewalbum@example.com");
        myProfile(activity);
        tap(top(activity).getFragmentView(), activity.getString(R.string.NewAlbum));
        await(() -> top(activity) instanceof NewAlbumActivity);
    }

    @Test
    public void roomProfileOpensItsAdmins() throws Exception {
        Activity activity = startRoom("hubadmins@example.com");
        int roomId = RoomsJobsTest.createRoom("Admins den");
        // Two members are joined so the admin picker has names to list and to filter.
        RoomHandlers.join(roomId, "Yuki");
        RoomHandlers.join(roomId, "Zeno");
        roomProfile(activity, "Admins den");
        tap(top(activity).getFragmentView(), activity.getString(R.string.SetAdmins));
        await(() -> top(activity) instanceof SetAdminsFragment);

        // Add administrator lists the members by name and finds one by its first letters.
        View admins = top(activity).getFragmentView();
        tap(admins, activity.getString(R.string.AddAdministrator));
        // Zeno appearing shows that the member list has loaded before the search is typed.
        await(() -> text(admins, "Zeno") != null);
        // The test expects the lower-case query yu to keep Yuki and drop Zeno.
        find(admins, activity.getString(R.string.Search)).setText("yu");
        await(() -> text(admins, "Yuki") != null && text(admins, "Zeno") == null);
    }

    @Test
    public void roomProfileOpensEditForItsCreator() throws Exception {
        Activity activity = startRoom("hubedit@example.com");
        int roomId = RoomsJobsTest.createRoom("Edit den");
        roomProfile(activity, "Edit den");
        tap(top(activity).getFragmentView(), activity.getString(R.string.EditRoom));
        await(() -> top(activity) instanceof RoomEditScreen);
        assertEquals(roomId, top(activity).getArgs().getInt("room_id"));
    }

    /** A room found by search, which the user is not in: its chat opens once the user joined. */
    @Test
    public void roomProfileJoinsAndOpensTheChat() throws Exception {
        Activity activity = startRoom("hubjoin@example.com");
        // The room is added with no ages and no languages, and the user never joins it, so search
        // is the only way to reach it.
        int roomId = ProfileHandlers.addRoom("Zebra lounge", Collections.emptyList(), Collections.emptyList());
        pickMenu(activity, R.string.Rooms);
        await(() -> top(activity) instanceof RoomsActivity);
        // In RoomsActivity, the first action bar menu item opens SearchActivity.
        Screens.first(top(activity).actionBar, ActionBarMenuItem.class).performClick();
        await(() -> top(activity) instanceof SearchActivity);
        ((ActionBarMenu2) top(activity).actionBar.getActionBarMenu().getChildAt(0)).getSearchField().setText("zebra lounge");
        await(() -> !ScreenHost.withText(ScreenHost.list(top(activity)), "Zebra lounge").isEmpty());
        CountDownLatch loaded = observe(NotificationCenter.roomInfoDidLoad);
        ScreenHost.tap(ScreenHost.list(top(activity)), "Zebra lounge");
        await(() -> top(activity) instanceof ProfileActivity && loaded.getCount() == 0);

        tap(top(activity).getFragmentView(), activity.getString(R.string.OpenChat));
        await(() -> top(activity) instanceof ChatActivity);
        assertEquals(roomId, top(activity).getArgs().getInt("room_id"));
        // Opening the chat must have joined the user, and the test expects the Backend to report
        // role 0 for them.
        assertEquals(0, RoomHandlers.role(roomId, Session.getUserId()));
    }
}
