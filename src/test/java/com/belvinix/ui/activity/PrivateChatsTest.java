/*
 * Drives the private chats list, its long-press actions and the chat picker used to forward a
 * message. Each test checks both what the screens show and what the Backend handlers then hold.
 * Users are signed up and messages are seeded through Backend.sendMessage before one user signs in
 * and a ScreenHost opens, so the first load already sees the seeded chats. Cell counts include the
 * start room: two seeded chats give three cells.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.ScreenHost.choose;
import static com.belvinix.ui.activity.ScreenHost.confirm;
import static com.belvinix.ui.activity.ScreenHost.longPress;
import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.Screens.signUp;
import static com.belvinix.ui.activity.ScreenHost.tap;
import static com.belvinix.ui.activity.ScreenHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.belvinix.ChatActivityLauncher;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.Message;
import com.belvinix.server.Backend;
import com.belvinix.server.ChatHandlers;
import com.belvinix.server.ContactHandlers;
import com.belvinix.server.RoomHandlers;
import com.belvinix.server.SignInHandlers;
import com.belvinix.ui.cell.ChatCell;
import com.belvinix.ui.cell.MessageView;
import com.belvinix.ui.cell.NoDialogsView;
import com.belvinix.ui.components.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The private chats list and the chat picker, against the backend stand-in. Every
 * user's list holds the start room too.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void chatsListClearsDeletesAfterConfirmingAndOpensAChat() throws Exception {
        AuthAuthorization me = signUp("me");
        AuthAuthorization ann = signUp("ann");
        AuthAuthorization bob = signUp("bob");
        Backend.sendMessage(ann.info.id, me.info.id, "hi", false);
        Backend.sendMessage(bob.info.id, me.info.id, "yo", false);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        ChatDialogsActivity fragment = screen.chatsList();
        RecyclerListView list = ScreenHost.list(fragment);
        // Three cells: ann, bob and the start room.
        await(() -> all(list, ChatCell.class).size() == 3);
        await(() -> PrefsLocator.mainPrefs().getBoolean("HideProfileHint_v2", false));

        longPress(list, "bob");
        choose(screen.activity.getString(R.string.DeleteChatUser));
        // confirm accepts the dialog that the chosen action raises.
        confirm();
        // Deleting bob clears his messages on the Backend and drops his row, taking the list from
        // 3 cells to 2, while ann's single message stays.
        await(() -> ContactHandlers.messageCount(me.info.id, bob.info.id) == 0);
        await(() -> all(list, ChatCell.class).size() == 2);
        assertEquals(1, ContactHandlers.messageCount(me.info.id, ann.info.id));

        longPress(list, "ann");
        choose(screen.activity.getString(R.string.ClearHistory));
        confirm();
        await(() -> ContactHandlers.messageCount(me.info.id, ann.info.id) == 0);
        // Clearing history empties ann's messages but keeps her row, so the list stays at 2.
        assertEquals(2, all(list, ChatCell.class).size());

        tap(list, "ann");
        assertTrue(screen.top() instanceof ChatActivity);
        // The opened chat is keyed by user_id, which must equal ann's id.
        assertEquals(ann.info.id, screen.top().getArgs().getInt("user_id"));
    }

    /** The only chat is the start room; once it is deleted (and left), the list is empty. */
    @Test
    public void emptyChatsListShowsItsEmptyState() throws Exception {
        AuthAuthorization lonely = signUp("lonely");
        signIn(lonely);
        ScreenHost screen = new ScreenHost();
        ChatDialogsActivity fragment = screen.chatsList();
        RecyclerListView list = ScreenHost.list(fragment);
        await(() -> all(list, ChatCell.class).size() == 1);
        // The code negates peerId to get the room id, so room dialogs carry negative peer ids
        // here. The start room is the only dialog, at index 0.
        int startRoomId = (int) -ChatActivityLauncher.getInstance().dialogs.get(0).peerId;

        longPress(list, SignInHandlers.START_ROOM_TITLE);
        choose(screen.activity.getString(R.string.DeleteRoomAndExit));
        confirm();
        // The Backend must show the user out of the room before the empty state is checked.
        await(() -> RoomHandlers.role(startRoomId, lonely.info.id) == -1);
        await(() -> !all(fragment.getFragmentView(), NoDialogsView.class).isEmpty());
        assertFalse(withText(fragment.getFragmentView(), screen.activity.getString(R.string.NoDialogs)).isEmpty());
        // The launcher's dialogs list must be empty as well, not only the screen.
        assertTrue(ChatActivityLauncher.getInstance().dialogs.isEmpty());
    }

    @Test
    public void longPressedMessageIsForwardedToThePickedChat() throws Exception {
        AuthAuthorization me = signUp("forwarder");
        AuthAuthorization cat = signUp("tom");
        AuthAuthorization dog = signUp("rex");
        Backend.sendMessage(dog.info.id, me.info.id, "woof", false);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        Bundle args = new Bundle();
        args.putInt("user_id", cat.info.id);
        // The chat with tom is presented directly, without going through the list.
        ChatActivity chat = new ChatActivity(args);
        screen.present(chat);
        // Sent after the chat is on screen, so the list then holds exactly this one message.
        Backend.sendMessage(cat.info.id, me.info.id, "meow", true);
        RecyclerListView messages = ScreenHost.list(chat);
        await(() -> messages.getChildCount() == 1);

        assertEquals("meow", ((MessageView) messages.getChildAt(0)).getMessageObject().messageText.toString());
        // Long-pressing the message pushes ChatSelectActivity on top.
        longPress(messages, messages.getChildAt(0));
        ChatSelectActivity picker = (ChatSelectActivity) screen.top();
        RecyclerListView chats = ScreenHost.list(picker);
        await(() -> !withText(chats, "rex").isEmpty());
        tap(chats, "rex");
        // After confirming, the forward is sent and the original chat must be the top screen
        // again.
        confirm();

        await(() -> !ChatHandlers.messages(dog.info.id).isEmpty());
        // The copy lands in rex's messages with the original text, and me as the sender.
        Message forwarded = ChatHandlers.messages(dog.info.id).get(0);
        assertEquals("meow", forwarded.text);
        assertEquals(me.info.id, forwarded.fromId);
        assertTrue(screen.top() == chat);
    }

    /** A chat another user starts after login: listed at the first opening, offered by the picker. */
    @Test
    public void chatStartedAfterLoginIsListedAndOfferedByThePicker() throws Exception {
        // Signs in through the real login screens, so the app is running before sue writes.
        Activity activity = HubRoutesTest.startRoom("pushed@example.com");
        AuthAuthorization sue = signUp("sue");
        Backend.sendMessage(sue.info.id, Session.getUserId(), "psst", true);
        // Two dialogs, the start room and sue's chat, must exist before the list screen is even
        // opened.
        await(() -> ChatActivityLauncher.getInstance().dialogs.size() == 2);
        ScreenHost.pickMenu(Screens.top(activity), activity.getString(R.string.PrivateChats));
        await(() -> !withText(ScreenHost.list(Screens.top(activity)), "sue").isEmpty());

        tap(ScreenHost.list(Screens.top(activity)), "sue");
        RecyclerListView messages = ScreenHost.list(Screens.top(activity));
        await(() -> messages.getChildCount() == 1);
        // psst is forwarded back into sue's own chat, so her first stored message must read psst.
        longPress(messages, messages.getChildAt(0));
        RecyclerListView chats = ScreenHost.list(Screens.top(activity));
        await(() -> !withText(chats, "sue").isEmpty());
        tap(chats, "sue");
        confirm();
        await(() -> !ChatHandlers.messages(sue.info.id).isEmpty());
        assertEquals("psst", ChatHandlers.messages(sue.info.id).get(0).text);
    }
}
