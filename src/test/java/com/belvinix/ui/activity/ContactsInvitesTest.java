/*
 * Robolectric tests for ContactsScreen, ContactsSelectFragment and InviteUserFragment, driven
 * through ScreenHost helpers (list, tap, longPress, choose, pickMenu, withText). Backend is
 * started before each test. Users are made with signUp, and contacts or referrals are written
 * straight into ContactHandlers before signIn, so each screen loads them from the server when it
 * opens. Assertions either await rendered UserCell rows or check server state through
 * ContactHandlers.hasContact.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.ScreenHost.choose;
import static com.belvinix.ui.activity.ScreenHost.list;
import static com.belvinix.ui.activity.ScreenHost.longPress;
import static com.belvinix.ui.activity.ScreenHost.pickMenu;
import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.Screens.signUp;
import static com.belvinix.ui.activity.ScreenHost.tap;
import static com.belvinix.ui.activity.ScreenHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AppController;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.server.Backend;
import com.belvinix.server.ContactHandlers;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBarMenu2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * A user's contacts, my contacts and invites, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsInvitesTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /**
     * Runs before every test, so signUp in each test always has a running Backend.
     */
    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void usersContactsAreSectionedSearchedAndOpenAProfile() throws Exception {
        AuthAuthorization me = signUp("viewer");
        AuthAuthorization eve = signUp("Eve");
        AuthAuthorization adam = signUp("Adam");
        AuthAuthorization zoe = signUp("Zoe");
        // The contacts belong to eve, not to the signed-in viewer, and the screen is opened with
        // eve's user_id, so it shows another user's list.
        ContactHandlers.addContact(eve.info.id, adam.info.id);
        ContactHandlers.addContact(eve.info.id, zoe.info.id);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        Bundle args = new Bundle();
        args.putInt("user_id", eve.info.id);
        ContactsScreen fragment = new ContactsScreen(args);
        screen.present(fragment);
        RecyclerListView list = list(fragment);
        await(() -> all(list, UserCell.class).size() == 2);
        assertEquals(2, fragment.contactsAdapter.getSectionCount());
        // The action bar subtitle counts the contacts loaded, here Adam and Zoe.
        assertFalse(withText(fragment.actionBar, "2 contacts").isEmpty());

        // The first ActionBarMenu2 in the action bar is the search item; clicking it makes its
        // search field available.
        ActionBarMenu2 search = (ActionBarMenu2) all(fragment.actionBar, ActionBarMenu2.class).get(0);
        search.performClick();
        EditText field = search.getSearchField();
        field.setText("zo");
        // Lower-case "zo" still finds "Zoe", so the filter ignores case; the wait needs both a
        // single row and that name in it.
        await(() -> list.getChildCount() == 1 && !withText(list, "Zoe").isEmpty());

        tap(list, "Zoe");
        // Tapping a row in another user's contacts opens that user's profile, with the id passed
        // as "user_id".
        assertTrue(screen.top() instanceof ProfileActivity);
        assertEquals(zoe.info.id, screen.top().getArgs().getInt("user_id"));
    }

    @Test
    public void myContactsDeleteOneAndOpenAChatWithAnother() throws Exception {
        AuthAuthorization me = signUp("owner");
        AuthAuthorization kim = signUp("kim");
        AuthAuthorization lee = signUp("lee");
        AuthAuthorization max = signUp("max");
        ContactHandlers.addContact(me.info.id, kim.info.id);
        ContactHandlers.addContact(me.info.id, lee.info.id);
        ContactHandlers.addContact(me.info.id, max.info.id);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        // My own contacts are reached through the navigation drawer entry on the chats list, not
        // by presenting the fragment directly.
        pickMenu(screen.chatsList(), screen.activity.getString(R.string.NavigationDrawerContacts));
        assertTrue(screen.top() instanceof ContactsSelectFragment);
        RecyclerListView list = list(screen.top());
        await(() -> all(list, UserCell.class).size() == 3);

        longPress(list, "lee");
        choose(screen.activity.getString(R.string.Delete));
        // The server is checked first and the list second, since the row disappears only after the
        // delete completes.
        await(() -> !ContactHandlers.hasContact(me.info.id, lee.info.id));
        await(() -> all(list, UserCell.class).size() == 2);

        // A contact long-pressed in the search results is the one deleted.
        ActionBarMenu2 search = (ActionBarMenu2) all(screen.top().actionBar, ActionBarMenu2.class).get(0);
        search.performClick();
        EditText field = search.getSearchField();
        field.setText("max");
        await(() -> list.getChildCount() == 1 && !withText(list, "max").isEmpty());
        longPress(list, "max");
        choose(screen.activity.getString(R.string.Delete));
        await(() -> !ContactHandlers.hasContact(me.info.id, max.info.id));
        // Clearing the search brings back the full list, which now holds only kim after both
        // deletes.
        field.setText("");
        await(() -> all(list, UserCell.class).size() == 1);

        tap(list, "kim");
        // Unlike the screen above, tapping a row in my own contacts opens a chat with that user.
        assertTrue(screen.top() instanceof ChatActivity);
        assertEquals(kim.info.id, screen.top().getArgs().getInt("user_id"));
    }

    @Test
    public void contactPickerClosesOnAPick() throws Exception {
        AuthAuthorization me = signUp("chooser");
        AuthAuthorization max = signUp("max");
        ContactHandlers.addContact(me.info.id, max.info.id);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        Bundle args = new Bundle();
        args.putBoolean("returnAsResult", true);
        // Both flags are set so the picker returns the pick and removes itself; its title then
        // reads SelectContact instead of the contacts title.
        args.putBoolean("destroyAfterSelect", true);
        ContactsSelectFragment picker = new ContactsSelectFragment(args);
        screen.present(picker);
        assertFalse(withText(picker.actionBar, screen.activity.getString(R.string.SelectContact)).isEmpty());
        RecyclerListView list = list(picker);
        await(() -> all(list, UserCell.class).size() == 1);

        tap(list, "max");
        // The picker closes asynchronously, so the wait is for the chat to become the top screen.
        await(() -> screen.top() instanceof ChatActivity);
    }

    @Test
    public void invitesListReferralsByPageAndSharesTheInviteText() throws Exception {
        AuthAuthorization me = signUp("inviter");
        for (int i = 0; i < 16; i++) {
            // Each referral gets a distinct, increasing value as its last argument.
            ContactHandlers.addReferral(me.info.id, signUp("friend" + i).info.id, 1700000000 + i);
        }
        signIn(me);
        ScreenHost screen = new ScreenHost();
        pickMenu(screen.chatsList(), screen.activity.getString(R.string.NavigationDrawerInvite));
        assertTrue(screen.top() instanceof InviteUserFragment);
        RecyclerListView list = list(screen.top());
        // The first load shows all sixteen referrals and the subtitle counts them.
        await(() -> list.getAdapter().getItemCount() == 16);
        assertFalse(withText(screen.top().getFragmentView(), "16 contacts you can invite").isEmpty());

        list.scrollToPosition(15);
        // Scrolling to the last row makes the list grow by exactly one item to 17.
        await(() -> list.getAdapter().getItemCount() == 17);

        list.scrollToPosition(0);
        // Settling after scrolling back lets the top rows bind before the share row is tapped by
        // its text.
        Screens.settle();
        tap(list, screen.activity.getString(R.string.ShareBelvinix));
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        // The share goes out as a chooser whose EXTRA_INTENT carries the send intent, and that
        // intent's EXTRA_TEXT must equal AppController's invite text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppController.INSTANCE.getInviteText(), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(list, "friend0");
        assertTrue(screen.top() instanceof ProfileActivity);
    }
}
