/*
 * Stand-in for the app's backend server (continued from Backend): the title of the start room
 * (a RoomHandlers room every new user is a member of, which the client opens after a sign-in as
 * the first room of its dialogs list), and the install referrers the clients report. Called from
 * Backend's answer() under its lock.
 */
package com.belvinix.server;

import com.belvinix.schema.OkResult;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.util.HashMap;

public final class SignInHandlers {

    public static final String START_ROOM_TITLE = "Welcome";

    /** The referrer each user's client reported, by user id. */
    private static final HashMap<Integer, String> referrers = new HashMap<>();

    private SignInHandlers() {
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
            referrers.put(user.id, referrer);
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
