/*
 * Part of the backend stand-in (see Backend): what the feed drawer sends. The feed is made from
 * what happened in the stand-in's state, kept as a log where it happens: sign-ups (joined), rooms
 * created, albums created, photos added, likes and comments on a user's photos, name changes.
 * Each user sees the other users' items, newest first: albums and photos only while the album is
 * there and the user may see it, likes and comments only on the user's own photos (while the like
 * or comment stands). From a row the user adds a contact (kept in ContactHandlers) or mutes a
 * dialog (kept here).
 */
package com.belvinix.server;

import com.belvinix.UserObjects;
import com.belvinix.schema.ChatFolderSettings;
import com.belvinix.schema.Comment;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FeedAction;
import com.belvinix.schema.FeedActionNote;
import com.belvinix.schema.FeedActionVariant2;
import com.belvinix.schema.FeedActionVariant3;
import com.belvinix.schema.FeedRequest;
import com.belvinix.schema.FeedSimple;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.IntPairMessage;
import com.belvinix.schema.LoginMessage;
import com.belvinix.schema.NotifyList;
import com.belvinix.schema.NotifySettings;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.Peer;
import com.belvinix.schema.ProfileUpdateMessage;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FeedHandlers {

    static final int JOINED = 0, ROOM = 1, ALBUM = 2, PHOTOS = 3, LIKE = 4, COMMENT = 5, NAME = 6;

    /** One thing that happened: its kind, who did it, when, and what it names. */
    static class Event {
        int kind;
        int userId;
        int date;
        int roomId;
        AlbumHandlers.AlbumState album;
        AlbumHandlers.PhotoState photo;
        int count;
        Comment comment;
        String from;
        String to;
    }

    /** What happened, oldest first. */
    private static final ArrayList<Event> events = new ArrayList<>();

    /** Each user's dialogs muted until a date, by user id, then the peer's dialog id. */
    private static final HashMap<Integer, HashMap<Long, Integer>> mutes = new HashMap<>();

    /** Logs a new event of the kind by the user, dated now; the caller fills in what it names. */
    static Event add(int kind, int userId) {
        Event event = new Event();
        event.kind = kind;
        event.userId = userId;
        event.date = (int) (System.currentTimeMillis() / 1000);
        events.add(event);
        return event;
    }

    /** A photo added to an album: one more in the album's last event when that is its photos. */
    static void photoAdded(AlbumHandlers.PhotoState photo) {
        Event last = events.isEmpty() ? null : events.get(events.size() - 1);
        if (last == null || last.kind != PHOTOS || last.album != photo.album) {
            last = add(PHOTOS, photo.album.ownerId);
            last.album = photo.album;
        }
        last.photo = photo;
        last.count++;
        last.date = photo.date;
    }

    static String name(User user) {
        return UserObjects.getUserName(user);
    }

    /**
     * A page of the caller's feed: the items after offset, at most limit; flags are not read.
     * Each item names the user who acted (offset) and the date (limit); the users, rooms and
     * albums the page names go with it.
     */
    static byte[] getFeed(Backend backend, String token, int offset, int limit, int flags) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        FeedSimple page = new FeedSimple();
        HashSet<Integer> albumIds = new HashSet<>();
        int index = 0;
        for (int i = events.size() - 1; i >= 0 && page.feedItems.size() < limit; i--) {
            Event event = events.get(i);
            if (event.userId == user.id) {
                continue;
            }
            FeedAction content = content(backend, event, user.id);
            if (content == null || index++ < offset) {
                continue;
            }
            Feed feed = new Feed();
            feed.feedId = i + 1;
            feed.offset = event.userId;
            feed.limit = event.date;
            feed.content = content;
            page.feedItems.add(feed);
            addUser(page, backend.usersById.get(event.userId));
            if (event.album != null && albumIds.add(event.album.id)) {
                page.categories.add(AlbumHandlers.album(event.album, user.id));
            }
            if (event.kind == ROOM) {
                RoomHandlers.RoomState state = backend.rooms.rooms.get(event.roomId);
                page.feedUsers.add(backend.rooms.view(state, user.id));
                for (int memberId : state.members.keySet()) {
                    addUser(page, backend.usersById.get(memberId));
                }
            }
        }
        return Backend.bytes(page);
    }

    private static void addUser(FeedSimple page, User user) {
        if (user != null && !page.feedChats.contains(user)) {
            page.feedChats.add(user);
        }
    }

    /**
     * The event as the user's feed item, in the form its row reads, or null when the user is not
     * to see it.
     */
    private static FeedAction content(Backend backend, Event event, int userId) {
        if (event.album != null && (!AlbumHandlers.albums.containsKey(event.album.id) || !AlbumHandlers.canSee(event.album, userId))) {
            return null;
        }
        switch (event.kind) {
            case JOINED:
                return new FeedActionVariant3();
            case ROOM:
                // The room's id and its members' ids.
                FeedRequest room = new FeedRequest();
                room.actionDate = event.roomId;
                room.ids.addAll(backend.rooms.rooms.get(event.roomId).members.keySet());
                return room;
            case ALBUM:
                FeedActionVariant2 album = new FeedActionVariant2();
                album.duration = event.album.id;
                return album;
            case PHOTOS:
                // The album's id and how many photos were added.
                IntPairMessage photos = new IntPairMessage();
                photos.duration = event.album.id;
                photos.position = event.count;
                return photos;
            case LIKE:
                if (event.album.ownerId != userId || !event.photo.likes.contains(event.userId)) {
                    return null;
                }
                // The id opened with the photo is its album's.
                LoginMessage like = new LoginMessage();
                like.duration = event.album.id;
                like.payload = AlbumHandlers.photo(event.photo, userId);
                return like;
            case COMMENT:
                if (event.album.ownerId != userId || event.comment.out) {
                    return null;
                }
                ProfileUpdateMessage comment = new ProfileUpdateMessage();
                comment.duration = event.comment.fromId;
                comment.photo = AlbumHandlers.photo(event.photo, userId);
                comment.caption = event.comment.text;
                return comment;
            default:
                // The name before, then after.
                FeedActionNote note = new FeedActionNote();
                note.text = event.from;
                note.label = event.to;
                return note;
        }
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
            ContactHandlers.addContact(user.id, target.userId);
            NotifySettings contact = new NotifySettings();
            contact.userId = target.userId;
            contact.mutual = ContactHandlers.hasContact(target.userId, user.id);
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
        mutes.computeIfAbsent(user.id, id -> new HashMap<>()).put(dialogId, settings.version);
        return Backend.bytes(new OkResult());
    }
}
