package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.controllers.DataLayerTest.observe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.controllers.AuthController;
import com.belvinix.controllers.RoomController;
import com.belvinix.controllers.VerificationController;
import com.belvinix.server.Backend;
import com.belvinix.server.RoomHandlers;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The rooms jobs (J21-J26) driven from their screens, in a FragmentHost, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsJobsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    private ActivityController<FragmentHostActivity> controller;
    private FragmentHostActivity activity;

    @Before
    public void start() throws Exception {
        Backend.start();
        controller = Robolectric.buildActivity(FragmentHostActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private static void login(String name) throws Exception {
        String email = name + "@example.com";
        VerificationController.INSTANCE.requestCode(email, "login");
        await(() -> Backend.code(email) != null);
        CountDownLatch configLoaded = observe(NotificationCenter.appConfigLoaded);
        Boolean[] result = new Boolean[1];
        AuthController.INSTANCE.loginByEmail(email, Backend.code(email), ok -> {
            result[0] = ok;
            return Unit.INSTANCE;
        });
        await(() -> result[0] != null && configLoaded.getCount() == 0);
    }

    /** Makes a room as the create screen does, through RoomController; returns its id. */
    static int createRoom(String title) throws Exception {
        int[] id = new int[1];
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void onEvent(int event, Object... args) {
                id[0] = (Integer) args[0];
            }
        };
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.ROOM_CREATED);
        RoomController.INSTANCE.createRoom(title, "", Arrays.asList("18-24"), Arrays.asList("en"));
        await(() -> id[0] != 0);
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.ROOM_CREATED);
        return id[0];
    }

    private BaseFragment top() {
        return activity.host.getLastFragment();
    }

    private void present(BaseFragment fragment) {
        assertTrue(activity.host.presentFragment(fragment, false, true));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return find(view, type, new ArrayList<>()).get(0);
    }

    private static TextView text(View view, String text) {
        for (TextView candidate : find(view, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(candidate.getText())) {
                return candidate;
            }
        }
        return null;
    }

    private static RecyclerListView list(BaseFragment fragment) {
        return first(fragment.getFragmentView(), RecyclerListView.class);
    }

    /** Taps the list row at position as a finger would: down and up on its middle. */
    private static void tapRow(RecyclerListView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    private static void menuItem(BaseFragment fragment, int index) {
        ((ActionBarMenu2) fragment.actionBar.getActionBarMenu().getChildAt(index)).performClick();
        idle();
    }

    private static void dialogItem(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((View) text(dialog.getWindow().getDecorView(), text).getParent()).performClick();
        idle();
    }

    /**
     * Picks a photo for the room screen on top: avatar, "Choose from gallery", the gallery sheet's
     * external picker, and the picked file; then waits until it is uploaded and shown.
     */
    private static void pickPhoto(Activity activity) throws Exception {
        BaseFragment screen = Screens.top(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AvatarImageView avatar = first(screen.getFragmentView(), AvatarImageView.class);
        avatar.performClick();
        idle();
        dialogItem("Choose from gallery");
        assertTrue(Screens.top(activity) instanceof MediaPickerSheet);
        menuItem(Screens.top(activity), 0);
        assertEquals(screen, Screens.top(activity));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> avatar.getImageReceiver().hasBitmapImage());
    }

    @Test
    public void hubListsRecentAndTrendingRooms() throws Exception {
        login("hubuser");
        int roomId = createRoom("Hub room");
        present(new RoomsActivity(null));
        await(() -> list(top()).getAdapter().getItemCount() > 0 && list(top()).getChildCount() > 0);
        RecyclerListView rooms = list(top());
        assertEquals("RECENT ROOMS", ((TextView) first(rooms.getChildAt(0), TextView.class)).getText().toString());
        assertTrue(text(rooms, "Hub room") != null);
        assertTrue(text(rooms, "TRENDING ROOMS") != null);

        tapRow(rooms, 1);
        assertTrue(top() instanceof ProfileActivity);
        assertEquals(roomId, top().getArgs().getInt("room_id"));
    }

    @Test
    public void allRecentRoomsOpenFromTheHub() throws Exception {
        login("recentuser");
        for (int i = 1; i <= 4; i++) {
            createRoom("Recent " + i);
        }
        present(new RoomsActivity(null));
        await(() -> list(top()).getChildCount() > 0);
        assertTrue(text(list(top()), "ALL") != null);

        tapRow(list(top()), 0);
        assertTrue(top() instanceof RecentRoomsFragment);
        await(() -> list(top()).getAdapter().getItemCount() == 4 && list(top()).getChildCount() == 4);
        RecyclerListView recent = list(top());
        assertEquals("Recent 4", ((TextView) find(recent.getChildAt(0), TextView.class, new ArrayList<>()).get(0)).getText().toString());

        tapRow(recent, 3);
        assertTrue(top() instanceof ProfileActivity);
    }

    @Test
    public void searchFindsPeopleAndRooms() throws Exception {
        login("quokka");
        int roomId = createRoom("Quokka den");
        present(new SearchActivity());
        EditText field = ((ActionBarMenu2) top().actionBar.getActionBarMenu().getChildAt(0)).getSearchField();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("quokka");
        await(() -> list(top()).getChildCount() == 2);
        assertTrue(text(list(top()), "quokka") != null);

        tapRow(list(top()), 1);
        assertTrue(top() instanceof ProfileActivity);
        assertEquals(roomId, top().getArgs().getInt("room_id"));
    }

    @Test
    public void roomIsCreatedWithPhotoAndItsChatOpens() throws Exception {
        login("creator");
        present(new RoomsActivity(null));
        menuItem(top(), 1);
        assertTrue(top() instanceof RoomEditScreen);
        BaseFragment screen = top();

        pickPhoto(activity);
        first(screen.getFragmentView(), EditText.class).setText("Night owls");
        text(screen.getFragmentView(), "18-24").performClick();
        text(screen.getFragmentView(), "English").performClick();
        menuItem(screen, 0);

        await(() -> top() instanceof ChatActivity);
        int roomId = top().getArgs().getInt("room_id");
        assertEquals(1, activity.host.fragmentsStack.size());
        await(() -> "true".equals(RoomHandlers.room(roomId)[2]));
        assertEquals("Night owls", RoomHandlers.room(roomId)[0]);
    }

    /**
     * On LaunchActivity: a room created with a photo shows the photo, downloaded from the
     * stand-in, in its row of the rooms hub and on its profile.
     */
    @Test
    public void roomPhotoShowsInTheHubAndOnTheProfile() throws Exception {
        login("lantern");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> Screens.top(launch) instanceof ChatActivity);
        BaseFragment startRoom = Screens.top(launch);
        launch.presentFragment(new RoomsActivity(null));
        Screens.settle();
        menuItem(Screens.top(launch), 1);
        Screens.settle();
        BaseFragment screen = Screens.top(launch);
        pickPhoto(launch);
        first(screen.getFragmentView(), EditText.class).setText("Lantern Makers Guild");
        text(screen.getFragmentView(), "18-24").performClick();
        text(screen.getFragmentView(), "English").performClick();
        menuItem(screen, 0);
        await(() -> Screens.top(launch) instanceof ChatActivity && Screens.top(launch) != startRoom);
        int roomId = Screens.top(launch).getArgs().getInt("room_id");
        await(() -> "true".equals(RoomHandlers.room(roomId)[2]));

        launch.presentFragment(new RoomsActivity(null));
        await(() -> list(Screens.top(launch)).getChildCount() > 1);
        AvatarImageView row = first(list(Screens.top(launch)).getChildAt(1), AvatarImageView.class);
        await(() -> row.getImageReceiver().hasBitmapImage());
        tapRow(list(Screens.top(launch)), 1);
        await(() -> first(Screens.top(launch).getFragmentView(), AvatarImageView.class).getImageReceiver().hasBitmapImage());
    }

    @Test
    public void tooShortNameIsRefused() throws Exception {
        login("shortname");
        present(new RoomEditScreen(null));
        CountDownLatch created = observe(NotificationCenter.ROOM_CREATED);
        CountDownLatch failed = observe(NotificationCenter.ROOM_SAVE_FAILED);
        first(top().getFragmentView(), EditText.class).setText("ab");
        menuItem(top(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertTrue(top() instanceof RoomEditScreen);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, created.getCount());
        assertEquals(1, failed.getCount());
    }

    @Test
    public void roomIsEdited() throws Exception {
        login("editor");
        int roomId = createRoom("Old title");
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        present(new ProfileActivity(args));
        present(new RoomEditScreen(args));
        BaseFragment screen = top();
        List<EditText> fields = find(screen.getFragmentView(), EditText.class, new ArrayList<>());
        await(() -> fields.get(0).getText().toString().equals("Old title"));
        idle();

        pickPhoto(activity);
        fields.get(0).setText("New title");
        fields.get(1).setText("About the room");
        menuItem(screen, 0);

        await(() -> top() instanceof ProfileActivity);
        await(() -> "New title".equals(RoomHandlers.room(roomId)[0])
                && "About the room".equals(RoomHandlers.room(roomId)[1])
                && "true".equals(RoomHandlers.room(roomId)[2]));
        await(() -> first(top().getFragmentView(), AvatarImageView.class).getImageReceiver().hasBitmapImage());
    }

    @Test
    public void publicRoomLimitOffersTheRoomsIAdminister() throws Exception {
        login("limited");
        int roomId = createRoom("My only room");
        RoomHandlers.setPublicRoomLimit(1);
        try {
            present(new RoomsActivity(null));
            menuItem(top(), 1);
            BaseFragment screen = top();
            pickPhoto(activity);
            first(screen.getFragmentView(), EditText.class).setText("Second room");
            menuItem(screen, 0);

            Dialog limit = ShadowDialog.getLatestDialog();
            assertTrue(text(limit.getWindow().getDecorView(), "Room limit") != null);
            ((android.app.AlertDialog) limit).getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(top() instanceof PublicRoomsFragment);
            await(() -> list(top()).getChildCount() == 1);
            assertTrue(text(list(top()), "My only room") != null);

            tapRow(list(top()), 0);
            assertTrue(top() instanceof ProfileActivity);
            assertEquals(roomId, top().getArgs().getInt("room_id"));
        } finally {
            RoomHandlers.setPublicRoomLimit(10);
        }
    }

    @Test
    public void memberIsMadeAdminThenRemoved() throws Exception {
        login("owner");
        int roomId = createRoom("Admins room");
        int memberId = RoomHandlers.join(roomId, "member");
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        present(new SetAdminsFragment(args));
        await(() -> list(top()).getAdapter().getItemCount() == 2);

        tapRow(list(top()), 0);
        RecyclerListView members = find(top().getFragmentView(), RecyclerListView.class, new ArrayList<>()).get(1);
        await(() -> members.getChildCount() == 1);
        tapRow(members, 0);
        await(() -> RoomHandlers.role(roomId, memberId) == 1);
        await(() -> list(top()).getChildCount() == 3);

        tapRow(list(top()), 2);
        dialogItem("Remove and ban");
        await(() -> RoomHandlers.role(roomId, memberId) == -1);
    }
}
