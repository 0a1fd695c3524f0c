/*
 * Opens ProfileActivity for a user or room id and follows its rows into the blocked users, name,
 * language and room age screens. Each test then checks both the screen and what ProfileHandlers
 * store. Rows are tapped by their localized labels. Where a save round-trips, a notification latch
 * is registered before the tap and awaited instead of asserting at once.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.controllers.DataLayerTest.observe;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.dialog;
import static com.belvinix.ui.activity.Screens.login;
import static com.belvinix.ui.activity.Screens.root;
import static com.belvinix.ui.activity.Screens.settle;
import static com.belvinix.ui.activity.Screens.show;
import static com.belvinix.ui.activity.Screens.tap;
import static com.belvinix.ui.activity.Screens.tapMenu;
import static com.belvinix.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AuthController;
import com.belvinix.server.ProfileHandlers;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.components.AgeOptionView;
import com.belvinix.ui.frame.FragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The profile hub and the screens its rows open, as a user uses them, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /**
     * key decides whether the profile is a user's or a room's. Every later tap and assertion looks
     * inside the returned host.
     */
    private static FragmentHost showProfile(String key, int id) throws Exception {
        Bundle args = new Bundle();
        args.putInt(key, id);
        return show(new ProfileActivity(args));
    }

    /** A user blocked from elsewhere is listed, and unblocked by a long press. */
    @Test
    public void blockedUserIsListedAndUnblocked() throws Exception {
        // A one-element array, so that the registration lambda can hand back the new session.
        com.belvinix.model.Session[] other = new com.belvinix.model.Session[1];
        Screens.login("blocker@example.com");
        // Registers a second user, Rex, while logged in as the blocker. The callback is a Kotlin
        // function, so the lambda returns Unit.INSTANCE.
        AuthController.INSTANCE.registration("Rex", 1, 2, 3, 20, "en", session -> {
            other[0] = session;
            return Unit.INSTANCE;
        });
        await(() -> other[0] != null);
        int rex = other[0].getUser().id;
        // The block is made directly on the handlers, so the blocked list must load it from there.
        ProfileHandlers.block(Session.getUserId(), rex);
        FragmentHost host = showProfile("user_id", Session.getUserId());

        tap(root(host), LocaleController.getString("BlockedUsers", R.string.BlockedUsers));
        await(() -> text(root(host), "Rex") != null);
        all(root(host), UserCell.class).get(0).performLongClick();
        // settle lets the long press's dialog appear before Unblock is tapped in it.
        settle();
        tap(dialog(), LocaleController.getString("Unblock", R.string.Unblock));

        await(() -> !ProfileHandlers.isBlocked(Session.getUserId(), rex));
        // Rex's row must also be gone from the list.
        assertNull(text(root(host), "Rex"));
    }

    /** The name typed is saved, sent, and shown on the profile. */
    @Test
    public void nameIsEdited() throws Exception {
        login("edit@example.com");
        FragmentHost host = showProfile("user_id", Session.getUserId());
        tap(root(host), LocaleController.getString("EditName", R.string.EditName));

        all(root(host), EditText.class).get(0).setText("Anna");
        // Menu item 0 is the save item of the edit screen.
        tapMenu(host, 0);

        assertTrue(host.getLastFragment() instanceof ProfileActivity);
        // The new name shows on the profile at once; the stored copy is awaited afterwards.
        assertNotNull(text(root(host), "Anna"));
        await(() -> "Anna".equals(ProfileHandlers.user(Session.getUserId()).lastName));
    }

    /** An empty name is refused; the screen stays open and nothing is sent. */
    @Test
    public void emptyNameIsRefused() throws Exception {
        login("empty@example.com");
        FragmentHost host = showProfile("user_id", Session.getUserId());
        tap(root(host), LocaleController.getString("EditName", R.string.EditName));

        all(root(host), EditText.class).get(0).setText("");
        tapMenu(host, 0);

        assertTrue(host.getLastFragment() instanceof EditNameFragment);
        // The screen stays on EditNameFragment, and the current user's lastName is still empty, as
        // it was before the edit.
        assertEquals("empty", Session.getCurrentUser().lastName);
    }

    /** A language picked with + is the user's, on the stand-in too. */
    @Test
    public void languageIsAdded() throws Exception {
        login("lang@example.com");
        FragmentHost host = showProfile("user_id", Session.getUserId());
        tap(root(host), LocaleController.getString("Language", R.string.Language));

        tapMenu(host, 0);
        // Registered before the dialog's positive button, so the userUpdated from this save is
        // counted.
        CountDownLatch saved = observe(NotificationCenter.userUpdated);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertNotNull(text(root(host), "English"));
        await(() -> saved.getCount() == 0);
        assertEquals(Collections.singletonList("en"), ProfileHandlers.user(Session.getUserId()).photo.tags);
    }

    /** The room's ages load checked; one more is picked and saved to the room. */
    @Test
    public void roomAgesAreChanged() throws Exception {
        login("ages@example.com");
        // The room starts with the single age 18-24 and the language en.
        int room = ProfileHandlers.addRoom("Lounge", Collections.singletonList("18-24"), Collections.singletonList("en"));
        CountDownLatch loaded = observe(NotificationCenter.roomInfoDidLoad);
        FragmentHost host = showProfile("room_id", room);
        await(() -> loaded.getCount() == 0 && text(root(host), "Lounge") != null);

        tap(root(host), LocaleController.getString("AgeOfParticipants", R.string.AgeOfParticipants));
        // Three age options load, and 18-24 must come pre-selected from the room.
        await(() -> all(root(host), AgeOptionView.class).size() == 3);
        assertTrue(text(root(host), "18-24").isSelected());
        tap(root(host), "25+");
        // A fresh latch, because the first one already counted down when the profile opened.
        CountDownLatch reloaded = observe(NotificationCenter.roomInfoDidLoad);
        tapMenu(host, 0);

        await(() -> reloaded.getCount() == 0 && host.getLastFragment() instanceof ProfileActivity);
        // The saved ages hold the old option, then the new one: 18-24, 25+.
        assertEquals(Arrays.asList("18-24", "25+"), ProfileHandlers.roomAges(room));
    }
}
