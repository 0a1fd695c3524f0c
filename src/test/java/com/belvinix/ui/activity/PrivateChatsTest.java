package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.ScreenHost.await;
import static com.belvinix.ui.activity.ScreenHost.choose;
import static com.belvinix.ui.activity.ScreenHost.confirm;
import static com.belvinix.ui.activity.ScreenHost.find;
import static com.belvinix.ui.activity.ScreenHost.longPress;
import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.ScreenHost.signUp;
import static com.belvinix.ui.activity.ScreenHost.tap;
import static com.belvinix.ui.activity.ScreenHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvinix.ChatActivityLauncher;
import com.belvinix.avatar.chat.R;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.server.Backend;
import com.belvinix.server.ContactHandlers;
import com.belvinix.ui.cell.ChatCell;
import com.belvinix.ui.cell.NoDialogsView;
import com.belvinix.ui.components.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The private chats list (J19) and the chat picker (J20), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatsTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void chatsListClearsDeletesAfterConfirmingAndOpensAChat() throws Exception {
        AuthAuthorization me = signUp("me");
        AuthAuthorization ann = signUp("ann");
        AuthAuthorization bob = signUp("bob");
        Backend.sendMessage(ann.info.flags, me.info.flags, "hi", false);
        Backend.sendMessage(bob.info.flags, me.info.flags, "yo", false);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        ChatDialogsActivity fragment = screen.chatsList();
        RecyclerListView list = ScreenHost.list(fragment);
        await(() -> find(list, ChatCell.class).size() == 2);
        await(() -> PrefsLocator.mainPrefs().getBoolean("HideProfileHint_v2", false));

        longPress(list, "bob");
        choose(screen.activity.getString(R.string.DeleteChatUser));
        confirm();
        await(() -> ContactHandlers.messageCount(me.info.flags, bob.info.flags) == 0);
        await(() -> find(list, ChatCell.class).size() == 1);
        assertEquals(1, ContactHandlers.messageCount(me.info.flags, ann.info.flags));

        longPress(list, "ann");
        choose(screen.activity.getString(R.string.ClearHistory));
        confirm();
        await(() -> ContactHandlers.messageCount(me.info.flags, ann.info.flags) == 0);
        assertEquals(1, find(list, ChatCell.class).size());

        tap(list, "ann");
        assertTrue(screen.top() instanceof ChatActivity);
        assertEquals(ann.info.flags, screen.top().getArgs().getInt("user_id"));
    }

    @Test
    public void emptyChatsListShowsItsEmptyState() throws Exception {
        signIn(signUp("lonely"));
        ScreenHost screen = new ScreenHost();
        ChatDialogsActivity fragment = screen.chatsList();
        await(() -> !find(fragment.getFragmentView(), NoDialogsView.class).isEmpty());
        assertFalse(withText(fragment.getFragmentView(), screen.activity.getString(R.string.NoDialogs)).isEmpty());
        assertTrue(ChatActivityLauncher.getInstance().dialogs.isEmpty());
    }

    @Test
    public void chatPickerHandsTheConfirmedChatToItsListener() throws Exception {
        AuthAuthorization me = signUp("picker");
        AuthAuthorization cat = signUp("cat");
        Backend.sendMessage(cat.info.flags, me.info.flags, "meow", false);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        ChatSelectActivity fragment = new ChatSelectActivity(null);
        ArrayList<Long> picked = new ArrayList<>();
        fragment.setSelectListener((selectFragment, dids) -> picked.addAll(dids));
        screen.present(fragment);
        RecyclerListView list = ScreenHost.list(fragment);
        await(() -> find(list, ChatCell.class).size() == 1);

        tap(list, "cat");
        assertTrue(picked.isEmpty());
        confirm();
        assertEquals(Collections.singletonList((long) cat.info.flags), picked);
    }
}
