/*
 * Robolectric tests for the feed drawer opened from the first action bar item of ChatActivity.
 * rows() collects FeedItemView rows from every window held by Robolectric's WindowManager shadow,
 * because the drawer lives in a separate window. openFeed() signs in, presents the chat, opens the
 * drawer and waits for rows. made() runs an action and returns the id carried by the
 * NotificationCenter event it fires, and tap() sends a down-up pair at a point. The first test
 * acts as the friend by switching NetworkManager's client id and then reads the feed as me; the
 * second relies on sign-ups alone.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.ScreenHost.choose;
import static com.belvinix.ui.activity.Screens.settle;
import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.Screens.signUp;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatManager2;
import com.belvinix.ContactsController;
import com.belvinix.NotificationCenter;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.ChatRequests;
import com.belvinix.controllers.ListRequests;
import com.belvinix.controllers.RoomController;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Photo;
import com.belvinix.schema.UpdateProfileRequest;
import com.belvinix.server.AlbumHandlers;
import com.belvinix.server.Backend;
import com.belvinix.server.ChatHandlers;
import com.belvinix.server.ContactHandlers;
import com.belvinix.server.RoomHandlers;
import com.belvinix.ui.feed.ActionFeedItemView;
import com.belvinix.ui.feed.FeedAlbumCoverView;
import com.belvinix.ui.feed.FeedAlbumPhotosView;
import com.belvinix.ui.feed.FeedCommentView;
import com.belvinix.ui.feed.FeedItemView;
import com.belvinix.ui.feed.FeedLikeView;
import com.belvinix.ui.feed.RoomFeedItemView;
import com.belvinix.ui.frame.ActionBarMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The activity feed: the chat screen's feed drawer shows what the stand-in made of other
 * users' earlier actions; a row's options add its user to the contacts, a room row joins the room.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDrawerTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /** The rows of the feed drawer's window, laid out. */
    private static List<View> rows(ScreenHost screen) {
        WindowManager wm = (WindowManager) screen.activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> rows = new ArrayList<>();
        // Each registered window is measured and laid out at 480x800 so its rows have sizes for
        // the lookup and for tapping by coordinates.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 480, 800);
            rows.addAll(all(window, FeedItemView.class));
        }
        return rows;
    }

    /** Signs in, opens a chat and its feed drawer, and waits for at least count rows. */
    private static ScreenHost openFeed(AuthAuthorization me, int roomId, int count) throws Exception {
        signIn(me);
        ScreenHost screen = new ScreenHost();
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        ChatActivity chat = new ChatActivity(args);
        screen.present(chat);
        all(chat.actionBar, ActionBarMenuItem.class).get(0).performClick();
        // The check uses >= because the drawer may hold more rows than the test asserts on.
        await(() -> rows(screen).size() >= count);
        return screen;
    }

    private static void tap(View row, float x, float y) {
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it reads as a tap rather
        // than a move or long press. settle then runs the work the tap posted.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Runs the action and waits for the event it brings; returns the id the event carries. */
    private static int made(int event, Runnable action) throws Exception {
        // id[0] starts at 0, so only an event carrying a non-zero id ends the wait.
        int[] id = new int[1];
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int e, Object... args) {
                // The event's first argument must be an Integer, or this cast throws inside the
                // delegate.
                id[0] = (Integer) args[0];
            }
        };
        // The observer is added before the action runs so an event fired during run() is not
        // missed. It is removed afterwards so later events of the same kind cannot overwrite the
        // result.
        NotificationCenter.getInstance().addObserver(observer, event);
        action.run();
        await(() -> id[0] != 0);
        NotificationCenter.getInstance().removeObserver(observer, event);
        return id[0];
    }

    @Test
    public void feedShowsWhatTheOthersDidNewestFirstAndARowJoinsTheRoom() throws Exception {
        Backend.start();
        AuthAuthorization friend = signUp("feedmaker");
        AuthAuthorization me = signUp("feedowner");
        signIn(me);
        // With the second argument true, createGroup fires albumCreated, and made returns the new
        // album's id.
        int mine = made(NotificationCenter.albumCreated, () -> ChatManager2.getInstance().createGroup("Mine", true));
        long photoId = AlbumHandlers.addPhoto(mine, 0xff3366cc);
        // Loading my dialogs makes the album and its cover available locally; the like and comment
        // below need that Photo object.
        ChatManager2.getInstance().loadDialog(me.info.id, 0, 10, false);
        await(() -> ChatManager2.getInstance().getDialog(mine).cover != null);
        Photo cover = ChatManager2.getInstance().getDialog(mine).cover;

        // The friend's actions, sent with the friend's session: a new name (as Edit name sends
        // it), a room, an album with a photo, then a like and a comment on my photo.
        NetworkManager.getInstance().setClientId(friend.title);
        UpdateProfileRequest rename = new UpdateProfileRequest();
        // flags 1 marks firstName as set; the feed text asserted below pairs the old name
        // "feedmaker" with this new one.
        rename.flags = 1;
        rename.firstName = "Otto Paddler";
        boolean[] renamed = {false};
        // The callback sets the flag whether or not an error comes back, so the wait only proves
        // that a reply arrived.
        NetworkManager.getInstance().sendRequest(rename, (response, error) -> renamed[0] = true);
        await(() -> renamed[0]);
        int roomId = made(NotificationCenter.ROOM_CREATED, () -> RoomController.INSTANCE.createRoom("Club", "", Arrays.asList("18-25"), Arrays.asList("en")));
        // The new album and its photo give the feed its album cover and album photos rows.
        AlbumHandlers.addPhoto(made(NotificationCenter.albumCreated, () -> ChatManager2.getInstance().createGroup("Trip", true)), 0xff33cc66);
        ListRequests.getInstance().setLiked(cover, true);
        // The like and the comment are each awaited on the server so both are recorded before the
        // feed is opened.
        await(() -> AlbumHandlers.likes(photoId).contains(friend.info.id));
        ChatRequests.getInstance().sendMessage(cover, "Nice light", 0);
        await(() -> AlbumHandlers.comments(photoId).size() == 1);

        // The chat opened is a room with only me in it, and the drawer must show at least six
        // rows.
        ScreenHost screen = openFeed(me, ChatHandlers.createRoom(me.info.id), 6);
        List<Class<?>> kinds = new ArrayList<>();
        for (View row : rows(screen).subList(0, 6)) {
            kinds.add(row.getClass());
        }
        // The rows run newest first, the reverse of the order in which the friend acted.
        assertEquals(Arrays.asList(FeedCommentView.class, FeedLikeView.class, FeedAlbumPhotosView.class, FeedAlbumCoverView.class, RoomFeedItemView.class, ActionFeedItemView.class), kinds);
        // The row's text is read from its field named "text" through reflection.
        assertEquals("feedmaker changed their name to Otto Paddler", ReflectionHelpers.getField(rows(screen).get(5), "text").toString());

        // The room row's Join button (drawn at its end, 75dp down) makes me a member.
        View room = rows(screen).get(4);
        // The row is drawn once into an offscreen bitmap of its own size before it is tapped, as
        // it would be on screen.
        room.draw(new Canvas(Bitmap.createBitmap(room.getWidth(), room.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap lands 20 dp from the right edge and 80 dp down, inside the Join button.
        tap(room, room.getWidth() - AndroidUtilities.dp(20), AndroidUtilities.dp(80));
        // Membership is checked on the server, where role 0 is what the wait expects for me in
        // that room.
        await(() -> RoomHandlers.role(roomId, me.info.id) == 0);
    }

    @Test
    public void feedShowsEarlierSignUpsAndARowAddsAContact() throws Exception {
        Backend.start();
        AuthAuthorization friend = signUp("feedfriend");
        AuthAuthorization me = signUp("feedreader");
        // Here the feed has only the friend's sign-up to show, so one row is enough to wait for.
        ScreenHost screen = openFeed(me, ChatHandlers.createRoom(me.info.id, friend.info.id), 1);

        // The newest other user is the first row: its options add the user to the contacts.
        View row = rows(screen).get(0);
        // The first row carries tag 0.
        assertEquals(0, row.getTag());
        // The tap lands 24 dp from the right edge and 30 dp down to open the row's options, and
        // choose then picks AddContact from them.
        tap(row, row.getWidth() - AndroidUtilities.dp(24), AndroidUtilities.dp(30));
        choose(screen.activity.getString(R.string.AddContact));
        await(() -> ContactHandlers.hasContact(me.info.id, friend.info.id));
        // Both the server and the local ContactsController must list the friend; the second wait
        // shows the app picked up the change.
        await(() -> ContactsController.getInstance().isContact(friend.info.id));
    }
}
