/*
 * Part of the backend stand-in (see Backend): what the feed drawer sends. The feed is made from
 * what happened in the stand-in's state: each other user who signed up is a "joined" item
 * (FeedActionVariant3), newest first. From a row the user adds a contact (kept in
 * ContactHandlers) or mutes a dialog (kept here).
 */
package com.belvinix.server;

import com.belvinix.schema.ChatFolderSettings;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FeedActionVariant3;
import com.belvinix.schema.FeedSimple;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.NotifyList;
import com.belvinix.schema.NotifySettings;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.Peer;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class FeedHandlers {

    /** Each user's dialogs muted until a date, by user id, then the peer's dialog id. */
    private static final HashMap<Integer, HashMap<Long, Integer>> mutes = new HashMap<>();

    /**
     * A page of the caller's feed: the items after offset, at most limit; flags are not read.
     * Each item names the user who acted (offset) and the date (limit); the users go with it.
     */
    static byte[] getFeed(Backend backend, String token, int offset, int limit, int flags) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        ArrayList<Feed> items = new ArrayList<>();
        for (int userId : new TreeSet<>(backend.usersById.keySet()).descendingSet()) {
            if (userId == user.flags) {
                continue;
            }
            Feed feed = new Feed();
            feed.feedId = userId;
            feed.offset = userId;
            feed.limit = (int) (System.currentTimeMillis() / 1000);
            feed.content = new FeedActionVariant3();
            items.add(feed);
        }
        FeedSimple page = new FeedSimple();
        for (int i = Math.max(offset, 0); i < items.size() && i < offset + limit; i++) {
            Feed feed = items.get(i);
            page.feedItems.add(feed);
            page.feedChats.add(backend.usersById.get(feed.offset));
        }
        return Backend.bytes(page);
    }

    /** Reads the vector of users and adds each to the caller's contacts; replies with them. */
    static byte[] addContacts(Backend backend, String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        if (in.readInt() != ObjectVector.vectorMagic) {
            return Backend.error(400, "BAD_REQUEST");
        }
        NotifyList result = new NotifyList();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            InputUser target = InputUser.parse(in, in.readInt(), true);
            User contactUser = backend.usersById.get(target.userId);
            if (contactUser == null) {
                return Backend.error(400, "USER_ID_INVALID");
            }
            ContactHandlers.addContact(user.flags, target.userId);
            NotifySettings contact = new NotifySettings();
            contact.userId = target.userId;
            contact.mutual = ContactHandlers.hasContact(target.userId, user.flags);
            result.savedContacts.add(contact);
            result.users.add(contactUser);
        }
        result.count = result.savedContacts.size();
        return Backend.bytes(result);
    }

    /**
     * Read in UpdateNotifySettingsRequest's order: peer, settings. Keeps the peer's mute-until
     * date (the settings' version) for the caller.
     */
    static byte[] updateNotifySettings(Backend backend, String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        Peer peer = Peer.parse(in, in.readInt(), true);
        if (in.readInt() != ChatFolderSettings.constructorId) {
            return Backend.error(400, "BAD_REQUEST");
        }
        ChatFolderSettings settings = new ChatFolderSettings();
        settings.deserialize(in, true);
        long dialogId = peer.accessHash != 0 ? -peer.accessHash : peer.peerId;
        mutes.computeIfAbsent(user.flags, id -> new HashMap<>()).put(dialogId, settings.version);
        return Backend.bytes(new OkResult());
    }
}
