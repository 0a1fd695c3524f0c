/*
 * Part of the backend stand-in (see Backend): what the profile and settings screens send. Privacy
 * rules, the account's TTL, the profile's name and languages and blocked users, from in-memory
 * state (a room's full info and tags are RoomHandlers'). Backend's answer() calls these under its
 * lock.
 */
package com.belvinix.server;

import com.belvinix.schema.AccountPrivacyRules;
import com.belvinix.schema.AccountTtl;
import com.belvinix.schema.EmptyMarker2;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.PrivacyRule;
import com.belvinix.schema.StatusRequest;
import com.belvinix.schema.SyncMessage;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;
import com.belvinix.schema.UserBlocked;
import com.belvinix.schema.UsersBlocked;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class ProfileHandlers {

    /** Input rules (everybody 1659001, contacts 1659002, nobody 1659003) by key, by user id. */
    private static final HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> privacy = new HashMap<>();
    /** Blocked user id to the date it was blocked, in blocking order, by the blocker's id. */
    private static final HashMap<Integer, LinkedHashMap<Integer, Integer>> blocked = new HashMap<>();

    private ProfileHandlers() {
    }

    private static ArrayList<String> readStrings(TlStream in) {
        in.readInt();
        int count = in.readInt();
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(in.readString());
        }
        return result;
    }

    /** The stored rules as the client reads them: each input rule's id less 2000. */
    private static byte[] rules(User user, int key) {
        AccountPrivacyRules reply = new AccountPrivacyRules();
        ArrayList<Integer> stored = privacy.computeIfAbsent(user.id, id -> new HashMap<>()).get(key);
        if (stored != null) {
            for (int rule : stored) {
                PrivacyRule value = rule == 1659002 ? new StatusRequest() : rule == 1659003 ? new EmptyMarker2() : new SyncMessage();
                reply.rules.add(value);
            }
        }
        return Backend.bytes(reply);
    }

    /** The body is the key: its id alone. */
    static byte[] getPrivacy(User user, TlStream in) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        return rules(user, in.readInt());
    }

    /** The key's id, then a vector of input rules, each its id alone. */
    static byte[] setPrivacy(User user, TlStream in) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int key = in.readInt();
        in.readInt();
        int count = in.readInt();
        ArrayList<Integer> stored = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            stored.add(in.readInt());
        }
        privacy.computeIfAbsent(user.id, id -> new HashMap<>()).put(key, stored);
        return rules(user, key);
    }

    /** No client sets a TTL, so every account has none (0). */
    static byte[] getAccountTtl(User user) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        return Backend.bytes(new AccountTtl());
    }

    /**
     * Flag 1 carries the display name, which the client keeps in User.lastName
     * (EditNameFragment). The reply is the user.
     */
    static byte[] updateProfile(User user, TlStream in) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int flags = in.readInt();
        if ((flags & 1) != 0) {
            String from = FeedHandlers.name(user);
            user.lastName = in.readString();
            FeedHandlers.Event event = FeedHandlers.add(FeedHandlers.NAME, user.id);
            event.from = from;
            event.to = FeedHandlers.name(user);
        }
        return Backend.bytes(user);
    }

    /** The languages go with the user's profile (not on the wire: the client keeps its own). */
    static byte[] setLanguages(User user, TlStream in) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        user.photo.tags = readStrings(in);
        return Backend.bytes(new OkResult());
    }

    /** offset, then limit: that page of the user's blocked users, with the users. */
    static byte[] getBlocked(User user, HashMap<Integer, User> usersById, TlStream in) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int offset = in.readInt();
        int limit = in.readInt();
        UsersBlocked reply = new UsersBlocked();
        int index = 0;
        for (java.util.Map.Entry<Integer, Integer> entry : blocked.computeIfAbsent(user.id, id -> new LinkedHashMap<>()).entrySet()) {
            if (index++ < offset || reply.blockedPeers.size() >= limit) {
                continue;
            }
            UserBlocked peer = new UserBlocked();
            peer.userId = entry.getKey();
            peer.blockDate = entry.getValue();
            reply.blockedPeers.add(peer);
            User blockedUser = usersById.get(entry.getKey());
            if (blockedUser != null) {
                reply.blockedUsers.add(blockedUser);
            }
        }
        return Backend.bytes(reply);
    }

    static byte[] unblock(User user, TlStream in) {
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        InputUser target = InputUser.parse(in, in.readInt(), true);
        blocked.computeIfAbsent(user.id, id -> new LinkedHashMap<>()).remove(target.userId);
        return Backend.bytes(new OkResult());
    }

    /** For tests: the user blockerId blocks the user userId (from another client). */
    public static void block(int blockerId, int userId) {
        synchronized (Backend.running) {
            blocked.computeIfAbsent(blockerId, id -> new LinkedHashMap<>()).put(userId, (int) (System.currentTimeMillis() / 1000));
        }
    }

    /** For tests: whether the user blockerId has blocked the user userId. */
    public static boolean isBlocked(int blockerId, int userId) {
        synchronized (Backend.running) {
            return blocked.computeIfAbsent(blockerId, id -> new LinkedHashMap<>()).containsKey(userId);
        }
    }

    /** For tests: a room made elsewhere (RoomHandlers), with its ages and languages; its id. */
    public static int addRoom(String title, List<String> ages, List<String> languages) {
        synchronized (Backend.running) {
            RoomHandlers.RoomState room = Backend.running.rooms.add(title);
            room.ages.addAll(ages);
            room.languages.addAll(languages);
            return room.id;
        }
    }

    /** For tests: the room's ages. */
    public static List<String> roomAges(int roomId) {
        synchronized (Backend.running) {
            return new ArrayList<>(Backend.running.rooms.rooms.get(roomId).ages);
        }
    }

    /** For tests: the input rules the user keeps under the key, or null. */
    public static List<Integer> privacyRules(int userId, int key) {
        synchronized (Backend.running) {
            return privacy.computeIfAbsent(userId, id -> new HashMap<>()).get(key);
        }
    }

    /** For tests: the user as the stand-in keeps it. */
    public static User user(int userId) {
        synchronized (Backend.running) {
            return Backend.running.usersById.get(userId);
        }
    }
}
