/*
 * Part of the backend stand-in (see Backend): what the private chats, contacts and invites
 * screens send. Contacts and referrals are kept here, by user id; the tests' helpers stand for
 * what other clients would have done (adding a contact, signing up from an invite).
 */
package com.belvinix.server;

import com.belvinix.schema.AffectedMessages2;
import com.belvinix.schema.BoolTrue;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.Message;
import com.belvinix.schema.NotifyList;
import com.belvinix.schema.NotifySettings;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.Peer;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;
import com.belvinix.schema.UserReferral;
import com.belvinix.schema.UsersReferrals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class ContactHandlers {

    /** Each user's contacts, by user id, in the order they were added. */
    private static final HashMap<Integer, LinkedHashSet<Integer>> contacts = new HashMap<>();
    /** The users each user invited, by the inviter's id, in the order they joined. */
    private static final HashMap<Integer, ArrayList<UserReferral>> referrals = new HashMap<>();

    private static LinkedHashSet<Integer> contactsOf(int userId) {
        return contacts.computeIfAbsent(userId, id -> new LinkedHashSet<>());
    }

    /**
     * The contacts of the user offset names, or the caller's for 0, each marked mutual when its
     * user has that user as a contact too; limit is not read (all are sent).
     */
    static byte[] getContacts(Backend backend, String token, int offset, int limit) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int ownerId = offset != 0 ? offset : user.id;
        NotifyList result = new NotifyList();
        for (int contactId : contactsOf(ownerId)) {
            NotifySettings contact = new NotifySettings();
            contact.userId = contactId;
            contact.mutual = contactsOf(contactId).contains(ownerId);
            result.savedContacts.add(contact);
            User contactUser = backend.usersById.get(contactId);
            if (contactUser != null) {
                result.users.add(contactUser);
            }
        }
        result.count = result.savedContacts.size();
        return Backend.bytes(result);
    }

    /** Reads the vector of users and takes each out of the caller's contacts. */
    static byte[] deleteContacts(Backend backend, String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        if (in.readInt() != ObjectVector.vectorMagic) {
            return Backend.error(400, "BAD_REQUEST");
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            InputUser target = InputUser.parse(in, in.readInt(), true);
            contactsOf(user.id).remove(target.userId);
        }
        return Backend.bytes(new BoolTrue());
    }

    /**
     * Drops the caller's messages with the peer (a room when it has an access hash). maxId is
     * not read; for a room, a delete (not justClear) takes the caller out of it. A user's dialog
     * goes with its messages, as the dialogs are made from them.
     */
    static byte[] deleteHistory(Backend backend, String token, Peer peer, int maxId, boolean justClear) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        long dialogId = peer.accessHash != 0 ? -peer.accessHash : peer.peerId;
        if (peer.accessHash != 0 && !justClear) {
            backend.rooms.leave(peer.accessHash, user.id);
        }
        Backend.UpdatesLog log = backend.log(user.id);
        AffectedMessages2 affected = new AffectedMessages2();
        for (int i = log.messages.size() - 1; i >= 0; i--) {
            if (Backend.dialogId(log.messages.get(i), user.id) == dialogId) {
                log.messages.remove(i);
                log.messagePts.remove(i);
                affected.ptsCount++;
            }
        }
        affected.pts = log.pts;
        return Backend.bytes(affected);
    }

    /** A page of the users the caller invited, with those users and how many there are. */
    static byte[] getReferrals(Backend backend, String token, int offset, int limit) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        ArrayList<UserReferral> all = referrals.getOrDefault(user.id, new ArrayList<>());
        UsersReferrals result = new UsersReferrals();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + limit; i++) {
            UserReferral referral = all.get(i);
            result.users.add(referral);
            User referred = backend.usersById.get(referral.userId);
            if (referred != null) {
                result.referrals.add(referred);
            }
        }
        result.total = all.size();
        return Backend.bytes(result);
    }

    /** For tests: the user ownerId adds the user userId to its contacts. */
    public static void addContact(int ownerId, int userId) {
        synchronized (Backend.running) {
            contactsOf(ownerId).add(userId);
        }
    }

    /** For tests: whether the user ownerId has the user userId as a contact. */
    public static boolean hasContact(int ownerId, int userId) {
        synchronized (Backend.running) {
            return contactsOf(ownerId).contains(userId);
        }
    }

    /** For tests: the user userId joined from the user referrerId's invite at date. */
    public static void addReferral(int referrerId, int userId, int date) {
        synchronized (Backend.running) {
            UserReferral referral = new UserReferral();
            referral.userId = userId;
            referral.date = date;
            referrals.computeIfAbsent(referrerId, id -> new ArrayList<>()).add(referral);
        }
    }

    /** For tests: how many messages the user userId has with the peer. */
    public static int messageCount(int userId, long peerId) {
        Backend backend = Backend.running;
        synchronized (backend) {
            int count = 0;
            for (Message message : backend.log(userId).messages) {
                if (Backend.dialogId(message, userId) == peerId) {
                    count++;
                }
            }
            return count;
        }
    }
}
