/*
 * Drives room creation, editing, search, the rooms hub and admin changes through their screens,
 * and checks the results in RoomHandlers. Each screen is shown in a FragmentHost after
 * Screens.login. createRoom makes rooms through RoomController and returns the id taken from the
 * ROOM_CREATED notification; other test classes reuse it to seed rooms. The host field holds the
 * FragmentHost a test shows, and top() and pickPhoto both read it, so a test must set host first.
 * pickPhoto follows the photo path from the avatar to a result delivered back to the gallery
 * picker.
 */
package com.belvinix.ui.activity;

import static com.belvinix.controllers.DataLayerTest.observe;
import static com.belvinix.ui.activity.ScreenHost.list;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.first;
import static com.belvinix.ui.activity.Screens.tap;
import static com.belvinix.ui.activity.Screens.tapMenu;
import static com.belvinix.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinix.NotificationCenter;
import com.belvinix.controllers.RoomController;
import com.belvinix.server.RoomHandlers;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The rooms, driven from their screens, on the app's LaunchActivity, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsJobsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /**
     * Set by each test through Screens.show, and null until then.
     */
    private FragmentHost host;

    /** Makes a room as the create screen does, through RoomController; returns its id. */
    static int createRoom(String title) throws Exception {
        // An array, so the anonymous observer can write the id. 0 counts as not yet created, so a
        // returned id is never 0.
        int[] id = new int[1];
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void onEvent(int event, Object... args) {
                // args[0] of ROOM_CREATED carries the new room's id.
                id[0] = (Integer) args[0];
            }
        };
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.ROOM_CREATED);
        // One age, 18-24, and one language, en.
        RoomController.INSTANCE.createRoom(title, "", Arrays.asList("18-24"), Arrays.asList("en"));
        await(() -> id[0] != 0);
        // The observer is removed after the wait, so later rooms do not write into this call's
        // array.
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.ROOM_CREATED);
        return id[0];
    }

    private BaseFragment top() {
        return host.getLastFragment();
    }

    /**
     * Picks a photo for the room screen on top: avatar, "Choose from gallery", the gallery sheet's
     * external picker, and the picked file; then, when told to, waits until it is uploaded and shown.
     */
    private void pickPhoto(boolean awaitUpload) throws Exception {
        Activity activity = (Activity) host.getContext();
        BaseFragment screen = top();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AvatarImageView avatar = first(screen.getFragmentView(), AvatarImageView.class);
        avatar.performClick();
        Screens.settle();
        ScreenHost.choose("Choose from gallery");
        // Choosing the gallery pushes MediaPickerSheet onto the same host.
        assertTrue(top() instanceof MediaPickerSheet);
        // Menu item 0 of the sheet starts the external picker and pops the sheet, leaving the room
        // screen on top.
        tapMenu(host, 0);
        assertEquals(screen, top());
        // The picker intent is kept so that its result can be delivered back to the same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 400 by 300 ARGB_8888 bitmap written as a PNG at quality 100 gives the picker a
            // real image file.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the request with RESULT_OK and the file's Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        if (awaitUpload) {
            // The upload counts as done once the avatar's image receiver holds a bitmap. With
            // false, the caller goes on while the upload is still running.
            await(() -> avatar.getImageReceiver().hasBitmapImage());
        }
    }

    @Test
    public void hubListsRecentAndTrendingRooms() throws Exception {
        Screens.login("hubuser@example.com");
        int roomId = createRoom("Hub room");
        host = Screens.show(new RoomsActivity(null));
        // Both the adapter count and the bound children are awaited, because the headers are read
        // from child views.
        await(() -> list(top()).getAdapter().getItemCount() > 0 && list(top()).getChildCount() > 0);
        RecyclerListView rooms = list(top());
        // Row 0 is the RECENT ROOMS header, read from its first TextView.
        assertEquals("RECENT ROOMS", first(rooms.getChildAt(0), TextView.class).getText().toString());
        assertTrue(text(rooms, "TRENDING ROOMS") != null);

        tap(rooms, "Hub room");
        assertTrue(top() instanceof ProfileActivity);
        assertEquals(roomId, top().getArgs().getInt("room_id"));
    }

    @Test
    public void allRecentRoomsOpenFromTheHub() throws Exception {
        Screens.login("recentuser@example.com");
        for (int i = 1; i <= 4; i++) {
            createRoom("Recent " + i);
        }
        host = Screens.show(new RoomsActivity(null));
        await(() -> list(top()).getChildCount() > 0);

        // ALL on the hub opens RecentRoomsFragment.
        tap(list(top()), "ALL");
        assertTrue(top() instanceof RecentRoomsFragment);
        await(() -> list(top()).getAdapter().getItemCount() == 4 && list(top()).getChildCount() == 4);
        RecyclerListView recent = list(top());
        // Newest first: Recent 4, created last, is row 0.
        assertEquals("Recent 4", first(recent.getChildAt(0), TextView.class).getText().toString());

        tap(recent, "Recent 1");
        assertTrue(top() instanceof ProfileActivity);
    }

    @Test
    public void searchFindsPeopleAndRooms() throws Exception {
        Screens.login("quokka@example.com");
        int roomId = createRoom("Quokka den");
        host = Screens.show(new SearchActivity());
        EditText field = ((ActionBarMenu2) top().actionBar.getActionBarMenu().getChildAt(0)).getSearchField();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("quokka");
        // Two rows are expected: one showing quokka, and the room Quokka den.
        await(() -> list(top()).getChildCount() == 2);
        assertTrue(text(list(top()), "quokka") != null);

        tap(list(top()), "Quokka den");
        assertTrue(top() instanceof ProfileActivity);
        assertEquals(roomId, top().getArgs().getInt("room_id"));
    }

    /**
     * A room created with a photo: its chat opens in place of the hub, and the photo, downloaded
     * from the stand-in, shows in its row of the rooms hub and on its profile.
     */
    @Test
    public void roomIsCreatedWithPhotoAndItsChatOpens() throws Exception {
        Screens.login("creator@example.com");
        host = Screens.show(new RoomsActivity(null));
        // Menu item 1 on the hub opens RoomEditScreen for a new room.
        tapMenu(host, 1);
        assertTrue(top() instanceof RoomEditScreen);
        BaseFragment screen = top();

        // The photo is fully uploaded before saving, so the room is created with it.
        pickPhoto(true);
        first(screen.getFragmentView(), EditText.class).setText("Night owls");
        // The age and the language are picked by tapping their labels.
        text(screen.getFragmentView(), "18-24").performClick();
        text(screen.getFragmentView(), "English").performClick();
        tapMenu(host, 0);

        await(() -> top() instanceof ChatActivity);
        int roomId = top().getArgs().getInt("room_id");
        assertEquals(2, host.fragmentsStack.size());
        // Field 2 of RoomHandlers.room is awaited as the string true, and field 0 holds the title;
        // roomIsEdited reads the same indexes.
        await(() -> "true".equals(RoomHandlers.room(roomId)[2]));
        assertEquals("Night owls", RoomHandlers.room(roomId)[0]);

        top().presentFragment(new RoomsActivity(null));
        // Row 0 is a header, so more than one child is needed before the room's row at index 1
        // exists.
        await(() -> list(top()).getChildCount() > 1);
        AvatarImageView row = first(list(top()).getChildAt(1), AvatarImageView.class);
        await(() -> row.getImageReceiver().hasBitmapImage());
        tap(list(top()), "Night owls");
        await(() -> first(top().getFragmentView(), AvatarImageView.class).getImageReceiver().hasBitmapImage());
    }

    @Test
    public void tooShortNameIsRefused() throws Exception {
        Screens.login("shortname@example.com");
        host = Screens.show(new RoomEditScreen(null));
        CountDownLatch created = observe(NotificationCenter.ROOM_CREATED);
        CountDownLatch failed = observe(NotificationCenter.ROOM_SAVE_FAILED);
        first(top().getFragmentView(), EditText.class).setText("ab");
        tapMenu(host, 0);
        // Idles the main looper for a second, so any delayed save or dialog would have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertTrue(top() instanceof RoomEditScreen);
        assertNull(ShadowDialog.getLatestDialog());
        // Both latches are still at 1: neither ROOM_CREATED nor ROOM_SAVE_FAILED was posted, and
        // no dialog opened.
        assertEquals(1, created.getCount());
        assertEquals(1, failed.getCount());
    }

    @Test
    public void roomIsEdited() throws Exception {
        Screens.login("editor@example.com");
        int roomId = createRoom("Old title");
        host = Screens.show(new RoomsActivity(null));
        await(() -> list(top()).getChildCount() > 1);
        tap(list(top()), "Old title");
        // Waits until Edit room is shown on the profile before tapping it.
        await(() -> text(top().getFragmentView(), "Edit room").isShown());
        tap(top().getFragmentView(), "Edit room");
        assertTrue(top() instanceof RoomEditScreen);
        BaseFragment screen = top();
        List<EditText> fields = all(screen.getFragmentView(), EditText.class);
        // Field 0 is the title and field 1 the description. The title loads after the screen
        // opens, so it is awaited.
        await(() -> fields.get(0).getText().toString().equals("Old title"));

        pickPhoto(true);
        // A new photo, with the check mark tapped while it still uploads: the save goes on once the
        // upload reports back.
        pickPhoto(false);
        fields.get(0).setText("New title");
        fields.get(1).setText("About the room");
        tapMenu(host, 0);

        await(() -> top() instanceof ProfileActivity);
        // Title, description and field 2 must all reach the handlers.
        await(() -> "New title".equals(RoomHandlers.room(roomId)[0])
                && "About the room".equals(RoomHandlers.room(roomId)[1])
                && "true".equals(RoomHandlers.room(roomId)[2]));
        await(() -> first(top().getFragmentView(), AvatarImageView.class).getImageReceiver().hasBitmapImage());
    }

    @Test
    public void publicRoomLimitOffersTheRoomsIAdminister() throws Exception {
        Screens.login("limited@example.com");
        int roomId = createRoom("My only room");
        // The limit is 1, and one room already exists; the finally block sets it back to 10 for
        // later tests.
        RoomHandlers.setPublicRoomLimit(1);
        try {
            host = Screens.show(new RoomsActivity(null));
            tapMenu(host, 1);
            BaseFragment screen = top();
            pickPhoto(true);
            first(screen.getFragmentView(), EditText.class).setText("Second room");
            tapMenu(host, 0);

            // Saving over the limit shows the Room limit dialog. Confirming it opens
            // PublicRoomsFragment, which lists the one existing room.
            assertTrue(text(Screens.dialog(), "Room limit") != null);
            ScreenHost.confirm();
            assertTrue(top() instanceof PublicRoomsFragment);
            await(() -> list(top()).getChildCount() == 1);

            tap(list(top()), "My only room");
            assertTrue(top() instanceof ProfileActivity);
            assertEquals(roomId, top().getArgs().getInt("room_id"));
        } finally {
            RoomHandlers.setPublicRoomLimit(10);
        }
    }

    @Test
    public void memberIsMadeAdminThenRemoved() throws Exception {
        Screens.login("owner@example.com");
        int roomId = createRoom("Admins room");
        int memberId = RoomHandlers.join(roomId, "member");
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        host = Screens.show(new SetAdminsFragment(args));
        // The admin list starts at 2 items and must grow to 3 once member is made admin.
        await(() -> list(top()).getAdapter().getItemCount() == 2);

        tap(list(top()), "Add administrator");
        // The member picker is the second RecyclerListView in the screen.
        RecyclerListView members = all(top().getFragmentView(), RecyclerListView.class).get(1);
        await(() -> members.getChildCount() == 1);
        tap(members, "member");
        await(() -> RoomHandlers.role(roomId, memberId) == 1);
        await(() -> list(top()).getChildCount() == 3);

        tap(list(top()), "member");
        // Remove and ban is chosen from the menu that tapping member's row opens.
        ScreenHost.choose("Remove and ban");
        await(() -> RoomHandlers.role(roomId, memberId) == -1);
    }
}
