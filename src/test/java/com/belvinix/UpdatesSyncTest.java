package com.belvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.belvinix.q7.request.SignUp;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.Message;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.TlStream;
import com.belvinix.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Pushed updates from the backend stand-in, through the broker, SyncController's pts checks and
 * ChatActivityLauncher, into storage and to NotificationCenter observers.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesSyncTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    private static AuthAuthorization signUp(String name) throws Exception {
        AuthAuthorization[] auth = new AuthAuthorization[1];
        NetworkManager.getInstance().sendRequestWithRetry(new SignUp(name, 1, 1, 2000, 1, "en"),
                (response, error) -> auth[0] = (AuthAuthorization) response, 1);
        await(() -> auth[0] != null);
        return auth[0];
    }

    private static int storedMessages(int dialogId, String text) throws Exception {
        int[] count = {-1};
        Storage.getInstance().getStorageQueue().postRunnable(() -> {
            try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                    "SELECT data FROM messages WHERE uid = ?", new String[]{String.valueOf(dialogId)})) {
                int found = 0;
                while (cursor.moveToNext()) {
                    TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                    found += text.equals(Message.parse(data, data.readInt(), false).text) ? 1 : 0;
                }
                count[0] = found;
            } catch (Exception e) {
                count[0] = -2;
            }
        });
        await(() -> count[0] != -1);
        return count[0];
    }

    @Test
    public void pushedMessagesAreAppliedAndAGapFetchesTheDifference() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("me");
        AuthAuthorization friend = signUp("friend");

        // As SessionManager.applyUser does at login, then its refreshChats (the first sync).
        MessagesController.getInstance().reset();
        ChatActivityLauncher.getInstance().clear();
        Session.token = me.title;
        Session.sessionId = me.description;
        Session.setUser(me.info);
        Session.setLoggedIn(true);
        NetworkManager.getInstance().setClientId(Session.token);
        NetworkManager.getInstance().subscribeUserTopics(Session.sessionId);
        ArrayList<Object[]> received = new ArrayList<>();
        NotificationCenter.getInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                received.add(args);
            }
        }, NotificationCenter.messageReceived);
        boolean[] synced = {false};
        NotificationCenter.getInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                synced[0] = true;
            }
        }, NotificationCenter.dialogsLoaded);
        ChatActivityLauncher.getInstance().refreshChats();
        await(() -> synced[0]);

        int friendId = friend.info.flags;
        Backend.sendMessage(friendId, me.info.flags, "hello", true);
        await(() -> !received.isEmpty());
        assertEquals((long) friendId, received.get(0)[0]);
        assertEquals(1, storedMessages(friendId, "hello"));

        // pts 2 is lost on the way, so 3 leaves a gap; a push that comes after the 1.5 s wait
        // starts a sync, which asks for the difference from pts 1 and so gets the lost message.
        Backend.sendMessage(friendId, me.info.flags, "lost", false);
        Backend.sendMessage(friendId, me.info.flags, "after the gap", true);
        Thread.sleep(1600);
        Backend.sendMessage(friendId, me.info.flags, "later", true);
        await(() -> storedMessages(friendId, "lost") == 1);
    }
}
