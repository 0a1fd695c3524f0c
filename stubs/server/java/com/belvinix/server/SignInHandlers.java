/*
 * Stand-in for the app's backend server (continued from Backend): the start room every user is a
 * member of, which the client opens after a sign-in as the first room of its dialogs list, and
 * the install referrers the clients report. Called from Backend's answer() under its lock.
 */
package com.belvinix.server;

import com.belvinix.schema.ChatMessage;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Dialogs;
import com.belvinix.schema.EmptyRecord;
import com.belvinix.schema.Marker;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomPhotoEmpty;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;
import com.belvinix.schema.UserProfileBasic;
import com.belvinix.schema.UserStatusEmpty;

import java.util.HashMap;

public final class SignInHandlers {

    public static final int START_ROOM_ID = 1000;
    public static final String START_ROOM_TITLE = "Welcome";

    /** The referrer each user's client reported, by user id. */
    private static final HashMap<Integer, String> referrers = new HashMap<>();

    private SignInHandlers() {
    }

    /** The start room, listed first, as a room dialog (peer -id) with the room itself. */
    static void addStartRoom(Dialogs dialogs) {
        ChatMessage owner = new ChatMessage();
        owner.firstName = "Host";
        owner.status = new UserStatusEmpty();
        owner.photo = new UserProfileBasic();
        Room room = new Room();
        room.id = START_ROOM_ID;
        room.isPublic = true;
        room.title = START_ROOM_TITLE;
        room.owner = owner;
        room.photo = new RoomPhotoEmpty();
        DialogInfo dialog = new DialogInfo();
        dialog.peerId = -START_ROOM_ID;
        CounterRecord peer = new CounterRecord();
        peer.accessHash = START_ROOM_ID;
        dialog.peer = peer;
        dialog.notifySettings = new EmptyRecord();
        dialog.draft = new Marker();
        dialogs.dialogs.add(0, dialog);
        dialogs.messages.add(room);
    }

    /** account.setInstallReferrer: the referrer, then its install and click times. */
    static byte[] setInstallReferrer(User user, TlStream in) {
        String referrer = in.readString();
        in.readLong();
        in.readLong();
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        synchronized (referrers) {
            referrers.put(user.flags, referrer);
        }
        return Backend.bytes(new OkResult());
    }

    /** For tests: the referrer the user's client reported, or null. */
    public static String installReferrer(int userId) {
        synchronized (referrers) {
            return referrers.get(userId);
        }
    }
}
