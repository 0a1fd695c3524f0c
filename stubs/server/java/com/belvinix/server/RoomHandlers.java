/*
 * Part of the backend stand-in (see Backend): the rooms, the one room state. It keeps each room
 * (title, description, photo, ages, languages, members with their roles) and answers the rooms
 * requests from that state: create, the public-room check, the public rooms a user administers,
 * full room, tags, search, recent and trending rooms (top peers), title, description, photo (from
 * a file uploaded through ChatHandlers, served with the album photos' files), admin rights,
 * joining (messages.join) and removal of a member. Every room it makes
 * has admins (megagroup); each counts against its creator's public-room limit. Room messages go
 * to its members (ChatHandlers), the user's dialogs list its rooms (Backend), and the start room,
 * made with the stand-in, has every new user as a member.
 */
package com.belvinix.server;

import com.belvinix.protocol.dto.Tag;
import com.belvinix.protocol.dto.TagCategory;
import com.belvinix.protocol.dto.TagCategoryTags;
import com.belvinix.schema.AggregateRoomFull;
import com.belvinix.schema.BareRequest;
import com.belvinix.schema.ChatMessage;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.EmptyRecord;
import com.belvinix.schema.EmptyResultSimple;
import com.belvinix.schema.InputFile;
import com.belvinix.schema.InputRoomBase;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.Marker;
import com.belvinix.schema.MessageVector;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.ParticipantWithPermissions;
import com.belvinix.schema.RangeRecord;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomParticipant;
import com.belvinix.schema.RoomParticipantDetailed;
import com.belvinix.schema.RoomParticipants;
import com.belvinix.schema.RoomParticipants2;
import com.belvinix.schema.RoomPhoto;
import com.belvinix.schema.RoomPhotoEmpty;
import com.belvinix.schema.RoomPhotoFull;
import com.belvinix.schema.SearchResult;
import com.belvinix.schema.SessionInfo;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.TopPeer;
import com.belvinix.schema.TopPeerCategoryPeers;
import com.belvinix.schema.TopPeersResponse;
import com.belvinix.schema.User;
import com.belvinix.schema.UserProfileBasic;
import com.belvinix.schema.UserStatusEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

public class RoomHandlers {

    private static final int MEMBER = 0;
    private static final int ADMIN = 1;
    private static final int CREATOR = 2;

    /** How many rooms a user may create; tests may lower it (setPublicRoomLimit). */
    private int publicRoomLimit = 10;

    static class RoomState {
        int id;
        String title;
        String about;
        boolean isPublic;
        RoomPhoto photo = new RoomPhotoEmpty();
        final ArrayList<String> ages = new ArrayList<>();
        final ArrayList<String> languages = new ArrayList<>();
        /** Member id to role, in the order they came. */
        final LinkedHashMap<Integer, Integer> members = new LinkedHashMap<>();
        int creatorId;
    }

    private final Backend backend;
    final LinkedHashMap<Integer, RoomState> rooms = new LinkedHashMap<>();
    private int lastRoomId;
    /** The owner shown for the rooms no user made: a user of no id. */
    private final ChatMessage host = new ChatMessage();
    /** The start room (SignInHandlers' title), which every new user comes into (Backend.newUser). */
    private final RoomState startRoom;
    /** When each user last came into each room (created or joined), by user id, then room id. */
    private final HashMap<Integer, HashMap<Integer, Long>> visits = new HashMap<>();
    private long clock;

    RoomHandlers(Backend backend) {
        this.backend = backend;
        host.lastName = "Host";
        host.status = new UserStatusEmpty();
        host.photo = new UserProfileBasic();
        startRoom = add(SignInHandlers.START_ROOM_TITLE);
        startRoom.isPublic = true;
    }

    /** A room no request made (the start room, the tests' rooms): no creator, these members. */
    RoomState add(String title, int... members) {
        RoomState state = new RoomState();
        state.id = ++lastRoomId;
        state.title = title;
        for (int member : members) {
            state.members.put(member, MEMBER);
        }
        rooms.put(state.id, state);
        return state;
    }

    void enterStartRoom(int userId) {
        startRoom.members.put(userId, MEMBER);
    }

    /** The rooms the user is a member of, as the user sees them, the start room first. */
    ArrayList<Room> roomsOf(int userId) {
        ArrayList<Room> result = new ArrayList<>();
        for (RoomState state : rooms.values()) {
            if (state.members.containsKey(userId)) {
                result.add(view(state, userId));
            }
        }
        return result;
    }

    /** The user leaves the room (its dialog deleted). */
    void leave(int roomId, int userId) {
        RoomState state = rooms.get(roomId);
        if (state != null) {
            state.members.remove(userId);
        }
    }

    /** The room as the user sees it: with the user's admin rights when the user has any. */
    Room view(RoomState state, int userId) {
        Room room = new Room();
        room.id = state.id;
        room.title = state.title;
        room.isPublic = state.isPublic;
        room.isMegagroup = true;
        room.owner = backend.usersById.getOrDefault(state.creatorId, host);
        room.memberCount = state.members.size();
        room.photo = state.photo;
        if (state.about != null && state.about.length() > 0) {
            room.flags |= 32;
            room.description = state.about;
        }
        Integer role = state.members.get(userId);
        if (role != null && role != MEMBER) {
            room.flags |= 256;
            room.participants = new RoomParticipants();
            room.participants.flagOne = true;
            room.participants.flagTwo = true;
        }
        return room;
    }

    /** Updates with no update in them, only the user and the room a change touched. */
    private byte[] roomUpdates(RoomState state, User user) {
        return Backend.mixedVector(Collections.emptyList(), Collections.singletonList(user), Collections.singletonList(view(state, user.id)), Collections.emptyList());
    }

    private RoomState room(InputRoomBase inputRoom) {
        return rooms.get(inputRoom.flags);
    }

    private void visit(int userId, int roomId) {
        visits.computeIfAbsent(userId, id -> new HashMap<>()).put(roomId, ++clock);
    }

    private int roomsCreatedBy(int userId) {
        int count = 0;
        for (RoomState state : rooms.values()) {
            if (state.creatorId == userId) {
                count++;
            }
        }
        return count;
    }

    /** Whether the user may make one more room; the name sent ("1") is not looked at. */
    byte[] checkUniqueName(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        InputRoomBase.parse(in, in.readInt(), true);
        in.readString();
        if (roomsCreatedBy(user.id) >= publicRoomLimit) {
            return Backend.error(400, "ROOMS_ADMIN_PUBLIC_TOO_MUCH");
        }
        return Backend.bytes(new OkResult());
    }

    /** Read in the order of q7 CreateRoom: flags, title, about, ages, languages. */
    byte[] createRoom(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int flags = in.readInt();
        RoomState state = new RoomState();
        state.title = in.readString();
        state.about = in.readString();
        readStrings(in, state.ages);
        readStrings(in, state.languages);
        if (state.title.trim().length() == 0) {
            return Backend.error(400, "ROOM_TITLE_EMPTY");
        }
        if (roomsCreatedBy(user.id) >= publicRoomLimit) {
            return Backend.error(400, "ROOMS_ADMIN_PUBLIC_TOO_MUCH");
        }
        state.isPublic = (flags & 1) != 0;
        state.id = ++lastRoomId;
        state.creatorId = user.id;
        state.members.put(user.id, CREATOR);
        rooms.put(state.id, state);
        visit(user.id, state.id);
        FeedHandlers.add(FeedHandlers.ROOM, user.id).roomId = state.id;
        return roomUpdates(state, user);
    }

    private static void readStrings(TlStream in, ArrayList<String> out) {
        in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            out.add(in.readString());
        }
    }

    /** The rooms the user made or administers. */
    byte[] getAdminedPublicRooms(String token) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        MessageVector result = new MessageVector();
        result.items = new ArrayList<>();
        for (RoomState state : rooms.values()) {
            Integer role = state.members.get(user.id);
            if (role != null && role != MEMBER) {
                result.items.add(view(state, user.id));
            }
        }
        return Backend.bytes(result);
    }

    /**
     * The room with its members: the creator as RoomParticipantDetailed, admins as
     * ParticipantWithPermissions, the others as RangeRecord. The full room's count is the room
     * id, its title the description (as the room edit screen reads it) and its tags the ages
     * (TagCategoryData) and the languages (TagCategoryEmpty).
     */
    byte[] getFull(String token, int roomId) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = rooms.get(roomId);
        if (state == null) {
            return Backend.error(400, "CHANNEL_INVALID");
        }
        AggregateRoomFull result = new AggregateRoomFull();
        RoomFull full = new RoomFull();
        full.id = state.id;
        full.title = state.about != null ? state.about : "";
        full.owner = new RoomParticipants2();
        for (Integer memberId : state.members.keySet()) {
            int role = state.members.get(memberId);
            RoomParticipant part;
            if (role == CREATOR) {
                part = new RoomParticipantDetailed();
            } else if (role == ADMIN) {
                part = new ParticipantWithPermissions();
                part.permissions = new RoomParticipants();
                part.permissions.flagOne = true;
                part.permissions.flagTwo = true;
            } else {
                part = new RangeRecord();
            }
            part.userId = memberId;
            part.inviterId = memberId;
            full.owner.participants.add(part);
            result.users.add(backend.usersById.get(memberId));
        }
        full.notifySettings = new EmptyRecord();
        full.peerSettings = new Marker();
        full.members = new ArrayList<>();
        full.members.add(tags(new TagCategory.TagCategoryData(), state.ages));
        full.members.add(tags(new TagCategory.TagCategoryEmpty(), state.languages));
        result.fullRoom = full;
        result.rooms.add(view(state, user.id));
        return Backend.bytes(result);
    }

    private static TagCategoryTags tags(TagCategory category, ArrayList<String> names) {
        TagCategoryTags result = new TagCategoryTags.TagCategoryTagsData();
        result.setCategory(category);
        for (String name : names) {
            Tag tag = new Tag.TagData();
            tag.setName(name);
            result.getTags().add(tag);
        }
        return result;
    }

    /** The room (its id in the input room's flags), the category (4700001 ages, 4700002 languages), the tags. */
    byte[] setTags(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = room(InputRoomBase.parse(in, in.readInt(), true));
        int category = in.readInt();
        ArrayList<String> names = new ArrayList<>();
        readStrings(in, names);
        if (state == null) {
            return Backend.error(400, "CHANNEL_INVALID");
        }
        ArrayList<String> tags = category == 4700001 ? state.ages : state.languages;
        tags.clear();
        tags.addAll(names);
        return Backend.bytes(new OkResult());
    }

    /** Users whose name and rooms whose title hold the query, whatever the case. */
    byte[] search(String token, String query, int limit) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        String lower = query.toLowerCase();
        SearchResult result = new SearchResult();
        result.messages = new ArrayList<>();
        result.chats = new ArrayList<>();
        for (User found : backend.usersById.values()) {
            if (result.chats.size() < limit && FeedHandlers.name(found).toLowerCase().contains(lower)) {
                result.chats.add(found);
            }
        }
        for (RoomState state : rooms.values()) {
            if (result.messages.size() < limit && state.title.toLowerCase().contains(lower)) {
                result.messages.add(view(state, user.id));
            }
        }
        return Backend.bytes(result);
    }

    /**
     * Read in the order of GetTopPeersRequest: flags, offset, limit. Flag 1 asks for the user's
     * recent rooms (the ones last come into first, category BareRequest), flag 2 for the trending
     * rooms (the most members first, category EmptyResultSimple).
     */
    byte[] getTopPeers(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int flags = in.readInt();
        int offset = in.readInt();
        int limit = in.readInt();
        TopPeersResponse result = new TopPeersResponse();
        ArrayList<Integer> listed = new ArrayList<>();
        if ((flags & 1) != 0) {
            HashMap<Integer, Long> mine = visits.getOrDefault(user.id, new HashMap<>());
            ArrayList<RoomState> recent = new ArrayList<>();
            for (RoomState state : rooms.values()) {
                if (state.members.containsKey(user.id) && mine.containsKey(state.id)) {
                    recent.add(state);
                }
            }
            recent.sort((a, b) -> Long.compare(mine.get(b.id), mine.get(a.id)));
            result.topPeers.add(category(new BareRequest(), recent, offset, limit, listed));
        }
        if ((flags & 2) != 0) {
            ArrayList<RoomState> trending = new ArrayList<>(rooms.values());
            trending.sort((a, b) -> a.members.size() != b.members.size() ? b.members.size() - a.members.size() : b.id - a.id);
            result.topPeers.add(category(new EmptyResultSimple(), trending, offset, limit, listed));
        }
        for (Integer roomId : listed) {
            result.users.add(view(rooms.get(roomId), user.id));
        }
        return Backend.bytes(result);
    }

    private static TopPeerCategoryPeers category(com.belvinix.schema.TopPeerCategory kind, ArrayList<RoomState> states, int offset, int limit, ArrayList<Integer> listed) {
        TopPeerCategoryPeers category = new TopPeerCategoryPeers();
        category.category = kind;
        for (int i = offset; i < states.size() && i < offset + limit; i++) {
            RoomState state = states.get(i);
            TopPeer peer = new TopPeer();
            CounterRecord roomPeer = new CounterRecord();
            roomPeer.accessHash = state.id;
            peer.peer = roomPeer;
            peer.rating = state.members.size();
            category.peers.add(peer);
            if (!listed.contains(state.id)) {
                listed.add(state.id);
            }
        }
        category.rating = category.peers.size();
        return category;
    }

    /** The room the stream names next, if the user administers it; else null. */
    private RoomState administered(User user, TlStream in) {
        RoomState state = room(InputRoomBase.parse(in, in.readInt(), true));
        if (state == null) {
            return null;
        }
        Integer role = state.members.get(user.id);
        return role != null && role != MEMBER ? state : null;
    }

    byte[] editTitle(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = administered(user, in);
        if (state == null) {
            return Backend.error(403, "CHAT_ADMIN_REQUIRED");
        }
        state.title = in.readString();
        return roomUpdates(state, user);
    }

    byte[] editAbout(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = administered(user, in);
        if (state == null) {
            return Backend.error(403, "CHAT_ADMIN_REQUIRED");
        }
        state.about = in.readString();
        return Backend.bytes(new OkResult());
    }

    /**
     * The photo is EmptyAck (none) or NestedPayload with the InputFile of an upload whose parts
     * all came (ChatHandlers keeps the parts); the room then shows it at two locations named after the file,
     * whose joined parts AlbumHandlers serves (upload.getFile).
     */
    byte[] editPhoto(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = administered(user, in);
        if (state == null) {
            return Backend.error(403, "CHAT_ADMIN_REQUIRED");
        }
        if (in.readInt() == com.belvinix.schema.EmptyAck.CONSTRUCTOR_ID) {
            state.photo = new RoomPhotoEmpty();
            return roomUpdates(state, user);
        }
        InputFile file = InputFile.parse(in, in.readInt(), true);
        byte[] data = ChatHandlers.takeUpload(file);
        if (data == null) {
            return Backend.error(400, "FILE_PARTS_INVALID");
        }
        AlbumHandlers.files.put(file.id, data);
        RoomPhotoFull photo = new RoomPhotoFull();
        photo.first = location(file.id, 1);
        photo.second = location(file.id, 2);
        state.photo = photo;
        return roomUpdates(state, user);
    }

    private static SessionInfo location(long fileId, int localId) {
        SessionInfo location = new SessionInfo();
        location.dcId = 1;
        location.volumeId = fileId;
        location.localId = localId;
        return location;
    }

    /** Empty rights make an admin a member again; any others make a member an admin. */
    byte[] editAdmin(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = administered(user, in);
        if (state == null) {
            return Backend.error(403, "CHAT_ADMIN_REQUIRED");
        }
        InputUser target = InputUser.parse(in, in.readInt(), true);
        RoomParticipants rights = RoomParticipants.parse(in, in.readInt(), true);
        Integer role = state.members.get(target.userId);
        if (role == null) {
            return Backend.error(400, "USER_NOT_PARTICIPANT");
        }
        if (role != CREATOR) {
            state.members.put(target.userId, rights.flagOne || rights.flagTwo ? ADMIN : MEMBER);
        }
        return roomUpdates(state, user);
    }

    /**
     * Read in the order of JoinRoomRequest: flags, the room id when flag 2 is set, a random id.
     * The user comes into the room as a member (staying what it was when already in it).
     */
    byte[] joinRoom(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int flags = in.readInt();
        RoomState state = (flags & 2) != 0 ? rooms.get(in.readInt()) : null;
        in.readLong();
        if (state == null) {
            return Backend.error(400, "CHANNEL_INVALID");
        }
        state.members.putIfAbsent(user.id, MEMBER);
        visit(user.id, state.id);
        return roomUpdates(state, user);
    }

    byte[] deleteUser(String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        RoomState state = administered(user, in);
        if (state == null) {
            return Backend.error(403, "CHAT_ADMIN_REQUIRED");
        }
        InputUser target = InputUser.parse(in, in.readInt(), true);
        Integer role = state.members.get(target.userId);
        if (role == null || role == CREATOR) {
            return Backend.error(400, "USER_NOT_PARTICIPANT");
        }
        state.members.remove(target.userId);
        return roomUpdates(state, user);
    }

    private static RoomHandlers rooms() {
        return Backend.running.rooms;
    }

    /** For tests: the room's title, description and whether it has a photo. */
    public static String[] room(int roomId) {
        synchronized (Backend.running) {
            RoomState state = rooms().rooms.get(roomId);
            return state == null ? null : new String[]{state.title, state.about, String.valueOf(state.photo instanceof RoomPhotoFull)};
        }
    }

    /** For tests: the rooms a user may create from now on. */
    public static void setPublicRoomLimit(int limit) {
        synchronized (Backend.running) {
            rooms().publicRoomLimit = limit;
        }
    }

    /**
     * Stands for another user's client: a new user of that name comes into the room. Returns the
     * user's id.
     */
    public static int join(int roomId, String name) {
        Backend backend = Backend.running;
        synchronized (backend) {
            User user = backend.newUser(name);
            backend.usersById.put(user.id, user);
            rooms().rooms.get(roomId).members.put(user.id, MEMBER);
            rooms().visit(user.id, roomId);
            return user.id;
        }
    }

    /** For tests: the role of the user in the room: 0 member, 1 admin, 2 creator, -1 none. */
    public static int role(int roomId, int userId) {
        synchronized (Backend.running) {
            return rooms().rooms.get(roomId).members.getOrDefault(userId, -1);
        }
    }
}
