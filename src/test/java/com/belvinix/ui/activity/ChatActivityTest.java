/*
 * Runs ChatActivity on LaunchActivity against the in-process backend, checking both the rendered
 * list and what ChatHandlers holds on the server. open signs in, builds the chat from one argument
 * key (room_id for a room, user_id for a private chat) and presents it. type fills the text field
 * and taps send. shown lays the list out at a fixed size and collects the MessageObject of each
 * visible row. The voice test drives the microphone with raw touch events, tracks the
 * RECORD_STARTED and RECORD_STOPPED notifications, and uses record to supply the bytes the
 * recorder would have written.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.settle;
import static com.belvinix.ui.activity.Screens.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvinix.AndroidUtilities;
import com.belvinix.ApplicationLoader;
import com.belvinix.MessageObject;
import com.belvinix.NotificationCenter;
import com.belvinix.Utilities;
import com.belvinix.logging.FileLog;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DocumentAttribute;
import com.belvinix.schema.Message;
import com.belvinix.server.Backend;
import com.belvinix.server.ChatHandlers;
import com.belvinix.ui.cell.MessageView;
import com.belvinix.ui.components.RecyclerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The chat screen on the app's LaunchActivity against the backend stand-in: a text sent in a room
 * reaches the list and the other member, the log commands switch file logging, a recorded voice
 * message is uploaded and sent, and a chat opened again shows its earlier messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /** Signed in as me, the chat of key id on the app's LaunchActivity, over the start room's. */
    private static ChatActivity open(AuthAuthorization me, String key, int id) throws Exception {
        signIn(me);
        Bundle args = new Bundle();
        args.putInt(key, id);
        ChatActivity chat = new ChatActivity(args);
        new ScreenHost().present(chat);
        return chat;
    }

    /** The input panel holds the text field, the record time, the microphone and send. */
    private static View inputButton(ChatActivity chat, int index) {
        // The panel's views are found by index in the text field's parent; the tests use 2 as the
        // microphone and 3 as send.
        return ((ViewGroup) all(chat.getFragmentView(), EditText.class).get(0).getParent()).getChildAt(index);
    }

    private static void type(ChatActivity chat, String text) {
        all(chat.getFragmentView(), EditText.class).get(0).setText(text);
        inputButton(chat, 3).performClick();
    }

    private static ArrayList<MessageObject> shown(ChatActivity chat) {
        RecyclerListView list = all(chat.getFragmentView(), RecyclerListView.class).get(0);
        // A fixed 480x800 layout makes the list create its visible rows without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ArrayList<MessageObject> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is cast to MessageView, so the list must hold only message rows when
            // this runs.
            result.add(((MessageView) list.getChildAt(i)).getMessageObject());
        }
        return result;
    }

    @Test
    public void sentTextShowsInTheListAndReachesTheOtherMember() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("me");
        AuthAuthorization friend = signUp("friend");
        int roomId = ChatHandlers.createRoom(me.info.id, friend.info.id);
        ChatActivity chat = open(me, "room_id", roomId);

        type(chat, "hello room");

        await(() -> !shown(chat).isEmpty());
        MessageObject shown = shown(chat).get(0);
        assertEquals("hello room", shown.messageText.toString());
        assertTrue(shown.isOut());
        ArrayList<Message> received = ChatHandlers.messages(friend.info.id);
        assertEquals(1, received.size());
        assertEquals("hello room", received.get(0).text);
        assertEquals(me.info.id, received.get(0).fromId);
        // For a room message, the accessHash of the media carries the room id.
        assertEquals(roomId, ((CounterRecord) received.get(0).media).accessHash);
    }

    @Test
    public void earlierMessagesShowWhenTheChatIsOpenedAgain() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("asker");
        AuthAuthorization friend = signUp("answerer");
        ChatActivity chat = open(me, "user_id", friend.info.id);
        type(chat, "question");
        await(() -> shown(chat).size() == 1);
        // With true the message reaches the open chat at once, which is why the shown count goes
        // to 2.
        Backend.sendMessage(friend.info.id, me.info.id, "answer", true);
        await(() -> shown(chat).size() == 2);
        // Its push lost, this one is only on the server.
        Backend.sendMessage(friend.info.id, me.info.id, "while away", false);

        LaunchActivity activity = (LaunchActivity) chat.getParentActivity();
        // The chat is finished and settled before a new one on the same arguments is presented.
        chat.finishFragment();
        settle();
        ChatActivity reopened = new ChatActivity(chat.getArgs());
        activity.presentFragment(reopened);

        // The stored two come first; the server's answer brings the third and no copies.
        await(() -> shown(reopened).size() == 3);
        ArrayList<String> texts = new ArrayList<>();
        for (MessageObject message : shown(reopened)) {
            texts.add(message.messageText.toString());
        }
        // Oldest first: the two stored messages, then the one fetched from the server, each once.
        assertEquals(Arrays.asList("question", "answer", "while away"), texts);
    }

    @Test
    public void logCommandsSwitchFileLoggingOnAndOff() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("logger");
        AuthAuthorization friend = signUp("reader");
        ChatActivity chat = open(me, "user_id", friend.info.id);
        // Log files are expected in a logs folder under the app's external files directory.
        File logs = new File(ApplicationLoader.applicationContext.getExternalFilesDir(null), "logs");

        type(chat, "/startlog");
        // Both the preference and exactly one log file must be present before writing.
        await(() -> PrefsLocator.mainPrefs().getBoolean("logsEnabled", false) && logs.listFiles() != null && logs.listFiles().length == 1);
        File log = logs.listFiles()[0];
        FileLog.write("while on");
        // The file is polled until the written text appears, rather than read once.
        await(() -> new String(Files.readAllBytes(log.toPath())).contains("while on"));

        type(chat, "/stoplog");
        await(() -> !PrefsLocator.mainPrefs().getBoolean("logsEnabled", true));
        // The switch runs on the global queue right after the preference is committed.
        boolean[] switched = {false};
        // A marker posted to the same queue after the switch lets the wait end only once the work
        // queued ahead of it has run.
        Utilities.globalQueue.postRunnable(() -> switched[0] = true);
        await(() -> switched[0]);
        FileLog.write("while off");
        // A fixed pause, since a write that must not happen cannot be awaited.
        Thread.sleep(300);
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("while off"));
        // The commands are not sent as messages.
        assertTrue(ChatHandlers.messages(friend.info.id).isEmpty());
    }

    /**
     * Robolectric's MediaRecorder writes nothing, so the test puts the recording into the
     * recorder's output file (the newest voice_ temp file in the cache directory), as the recorder
     * would.
     */
    private static void record(byte[] recording) throws Exception {
        File output = null;
        for (File file : ApplicationLoader.applicationContext.getCacheDir().listFiles()) {
            // With >= a later-listed file of equal time wins; the newest voice_ file is taken as
            // the current recorder's output.
            if (file.getName().startsWith("voice_") && (output == null || file.lastModified() >= output.lastModified())) {
                output = file;
            }
        }
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(recording);
        }
    }

    @Test
    public void recordedVoiceMessageIsUploadedAndSent() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("speaker");
        AuthAuthorization friend = signUp("listener");
        ChatActivity chat = open(me, "user_id", friend.info.id);
        int[] started = {0};
        int[] stopped = {0};
        NotificationCenter.NotificationCenterDelegate recorder = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                (id == NotificationCenter.RECORD_STARTED ? started : stopped)[0]++;
            }
        };
        NotificationCenter.getInstance().addObserver(recorder, NotificationCenter.RECORD_STARTED);
        NotificationCenter.getInstance().addObserver(recorder, NotificationCenter.RECORD_STOPPED);
        View microphone = inputButton(chat, 2);

        // A recording slid away to the left is dropped, and a tap too short to start the
        // recorder sends nothing, not even the recording dropped before it.
        long down = SystemClock.uptimeMillis();
        microphone.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> started[0] == 1);
        record(new byte[3000]);
        // Held 800 ms so the recording is running before the finger slides away.
        Thread.sleep(800);
        // Released dp(101) to the left of where the finger went down, which drops the recording.
        microphone.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10 - AndroidUtilities.dp(101), 10, 0));
        await(() -> stopped[0] == 1);
        down = SystemClock.uptimeMillis();
        microphone.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Released 20 ms after down; the wait expects this to produce the second stop event.
        microphone.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> stopped[0] == 2);

        down = SystemClock.uptimeMillis();
        microphone.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> started[0] == 2);
        // 40 000 bytes take two upload parts.
        byte[] recording = new byte[40000];
        for (int i = 0; i < recording.length; i++) {
            recording[i] = (byte) i;
        }
        record(recording);
        // Held just over one second; the voice attribute then reports a duration of 1.
        Thread.sleep(1100);
        // Released where the finger went down, so the recording is sent.
        microphone.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));

        await(() -> !ChatHandlers.messages(friend.info.id).isEmpty());
        assertEquals(1, ChatHandlers.messages(friend.info.id).size());
        Message received = ChatHandlers.messages(friend.info.id).get(0);
        // The document size must equal the 40000 bytes written, so both upload parts arrived.
        assertEquals(recording.length, received.entities.document.size);
        DocumentAttribute voice = received.entities.document.attributes.get(0);
        assertTrue(voice.voice);
        assertEquals(1, voice.duration);
        await(() -> !shown(chat).isEmpty());
        assertTrue(shown(chat).get(0).isVoice());
    }
}
