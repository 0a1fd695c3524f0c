package com.belvinix;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.signUp;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.EmptyRecord;
import com.belvinix.schema.Marker;
import com.belvinix.schema.Message;
import com.belvinix.schema.MixedVector;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.ProfileSettings;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.UserSetting;
import com.belvinix.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Rule;

/**
 * Pushed updates from the backend stand-in, through the broker, SyncController's pts checks and
 * ChatActivityLauncher, into storage and to NotificationCenter observers.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesSyncTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /**
     * Counts the dialog's stored rows whose parsed text equals text. The query runs on the storage
     * queue, after any writes already posted there. count[0] stays -1 until the query has run,
     * which the await polls for, and becomes -2 if reading or parsing throws, so the caller's
     * assertion fails instead of waiting.
     */
    private static int storedMessages(int dialogId, String text) throws Exception {
        int[] count = {-1};
        Storage.getInstance().getStorageQueue().postRunnable(() -> {
            try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                    "SELECT data FROM messages WHERE uid = ?", new String[]{String.valueOf(dialogId)})) {
                int found = 0;
                while (cursor.moveToNext()) {
                    // The blob's first int is read off and passed to Message.parse together with
                    // the rest of the stream.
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
        // Robolectric empties background loopers between tests, which drops the one-second tick
        // (keepAliveTask) of a NetworkManager an earlier test made; it is queued again as the
        // constructor queues it (the task cancels any other queued copy of itself).
        Field tick = NetworkManager.class.getDeclaredField("keepAliveTask");
        tick.setAccessible(true);
        Utilities.globalQueue.postDelayed((Runnable) tick.get(NetworkManager.getInstance()), 1000);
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
        // Both observers are added before refreshChats, so neither notification can come before
        // its observer.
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

        int friendId = friend.info.id;
        Backend.sendMessage(friendId, me.info.id, "hello", true);
        await(() -> !received.isEmpty());
        // The cast makes the expected value a boxed Long, so this holds only if the notification's
        // first argument is a Long; an Integer of the same value would not be equal.
        assertEquals((long) friendId, received.get(0)[0]);
        // Exactly one row means the pushed message was stored once, with no duplicate.
        assertEquals(1, storedMessages(friendId, "hello"));

        // pts 2 is lost on the way, so 3 leaves a gap; with no further push, the wait timeout
        // (1.5 s) starts a sync, which asks for the difference from pts 1 and so gets the lost
        // message.
        Backend.sendMessage(friendId, me.info.id, "lost", false);
        Backend.sendMessage(friendId, me.info.id, "after the gap", true);
        // Each poll runs a fresh query, so this waits until the fetched difference has been
        // written.
        await(() -> storedMessages(friendId, "lost") == 1);
    }

    /** A room message update (UserSetting) as it arrives on the user's topic, in a MixedVector. */
    private static void pushRoomMessage(int roomId, int messageId, String text, int pts) {
        ProfileSettings message = new ProfileSettings();
        message.flags = messageId;
        message.fromId = 5;
        CounterRecord room = new CounterRecord();
        room.accessHash = roomId;
        message.media = room;
        message.text = text;
        UserSetting update = new UserSetting();
        update.privacy = message;
        update.pts = pts;
        update.ptsCount = 1;
        // The framing beyond the update is exactly 40 bytes: MixedVector magic, vector magic and
        // count (12), three empty vectors of magic and zero length (24), and the trailing zero int
        // (4).
        TlStream out = new TlStream(update.computeSize() + 40);
        out.writeInt(MixedVector.MAGIC);
        out.writeInt(ObjectVector.vectorMagic);
        out.writeInt(1);
        update.serialize(out);
        for (int i = 0; i < 3; i++) {
            out.writeInt(ObjectVector.vectorMagic);
            out.writeInt(0);
        }
        out.writeInt(0);
        // The bytes go in as if they had come from the broker, bypassing the network.
        NetworkManager.getInstance().onMessageReceived(out.toBytes());
    }

    @Test
    public void queuedRoomUpdateIsCheckedAgainstTheRoomPts() throws Exception {
        // Room 7 is stored at pts 10, as a dialogs list leaves it; pts 12 comes before 11.
        DialogInfo dialog = new DialogInfo();
        dialog.flags = 1;
        // The room's dialog key is the negated id, which matches the uid -7 the messages are read
        // back under below.
        dialog.peerId = -7;
        CounterRecord peer = new CounterRecord();
        peer.accessHash = 7;
        dialog.peer = peer;
        dialog.notifySettings = new EmptyRecord();
        dialog.draft = new Marker();
        dialog.folderId = 10;
        ChatManager.getInstance().saveDialogs(Collections.singletonList(dialog));

        // With a ptsCount of 1, pts 12 expects the room at 11, so it cannot apply on top of 10 and
        // has to wait. The test expects 11 to apply next, and the waiting 12 then to be checked
        // against the new value 11 and applied too; that is why both texts are found once.
        pushRoomMessage(7, 102, "second", 12);
        pushRoomMessage(7, 101, "first", 11);
        // Pushes are handled one after another on the global queue; this runs after both.
        boolean[] handled = {false};
        Utilities.globalQueue.postRunnable(() -> handled[0] = true);
        await(() -> handled[0]);
        assertEquals(1, storedMessages(-7, "first"));
        assertEquals(1, storedMessages(-7, "second"));
    }
}
