/*
 * Holds the rooms the client knows in a concurrent map keyed by room id, and sends the requests
 * that change a room. Every put method ends in putRoom, which drops a null room and lets a later
 * room with the same id replace the earlier one. All three lookups read that same map. The change
 * requests name the room through getInputRoom. Title, photo and admin changes share
 * applyRoomUpdates, which passes on the server's updates and refreshes the user and room caches on
 * the UI thread. loadRoomInfo and updateRoomDescription both end by posting roomInfoDidLoad.
 */
package com.belvinix;

import android.content.ContentValues;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.AggregateRoomFull;
import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.EditPhotoRequest;
import com.belvinix.schema.EditRoomAboutRequest;
import com.belvinix.schema.EditRoomAdminRequest;
import com.belvinix.schema.EmptyAck;
import com.belvinix.schema.GetRoomFullRequest;
import com.belvinix.schema.InputFile;
import com.belvinix.schema.InputRoomBase;
import com.belvinix.schema.JoinRoomRequest;
import com.belvinix.schema.LogoutRequest;
import com.belvinix.schema.NestedPayload;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.ReadMarker;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomEditTitleRequest;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomParticipants;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory room cache, keyed by room id. getRoom, getChat and findRoom read it; putRoom and
 * addRoom put one room, putRooms, putChats, updateRooms and setChatDeleted a list. The room
 * changes (title, description, photo, admin rights) are sent from here too.
 */
public class ChatController {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * controller.
     */
    private static volatile ChatController instance;

    /**
     * Initial capacity 100, load factor 1.0, concurrency level 2. A ConcurrentHashMap rejects null
     * values, and putRoom's null check keeps them out.
     */
    private final ConcurrentHashMap<Integer, Room> rooms = new ConcurrentHashMap<>(100, 1.0f, 2);

    /**
     * Double-checked locking: the unlocked read is the fast path. The second read inside the lock
     * stops two threads that both saw null from each building a controller.
     */
    public static ChatController getInstance() {
        ChatController local = instance;
        if (local == null) {
            synchronized (ChatController.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ChatController();
                }
            }
        }
        return local;
    }

    /**
     * Returns null for an id that is not cached. getChat and findRoom give the same lookup under
     * other names.
     */
    public Room getRoom(int id) {
        return rooms.get(id);
    }

    public Room getChat(int id) {
        return getRoom(id);
    }

    public Room findRoom(int id) {
        return getRoom(id);
    }

    /**
     * fromCache does not change what is stored. A room whose id is already present replaces the
     * old object whole; no fields are merged.
     */
    public void putRoom(Room room, boolean fromCache) {
        if (room == null) {
            return;
        }
        rooms.put(room.id, room);
    }

    public void addRoom(Room room, boolean fromCache) {
        putRoom(room, fromCache);
    }

    /**
     * A null list does nothing. Null entries are skipped one at a time by putRoom, so the rest of
     * the list is still stored.
     */
    public void putRooms(List<Room> list, boolean fromCache) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            putRoom(list.get(i), fromCache);
        }
    }

    public void putChats(List<Room> list, boolean fromCache) {
        putRooms(list, fromCache);
    }

    public void putChats(List<Room> list) {
        putRooms(list, false);
    }

    public void updateRooms(List<Room> list, boolean fromCache) {
        putRooms(list, fromCache);
    }

    /**
     * The list must not be null, and every element must be a Room. Otherwise the cast throws
     * partway through, and the elements before it stay stored.
     */
    public void setChatDeleted(List<? extends TlObject> list, boolean fromCache) {
        for (int i = 0; i < list.size(); i++) {
            putRoom((Room) list.get(i), fromCache);
        }
    }

    /**
     * Fetches the room's full info, stores it in room_settings (where GetRoomInfo reads it) and
     * posts roomInfoDidLoad with it. force is what the callers ask for; the server is always asked.
     */
    public void loadRoomInfo(int roomId, boolean force) {
        GetRoomFullRequest request = new GetRoomFullRequest();
        request.roomId = roomId;
        // On an error the reply is dropped: nothing is stored, cached or posted, and the caller
        // gets no signal.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null) {
                return;
            }
            AggregateRoomFull full = (AggregateRoomFull) response;
            // The database write is queued on the storage queue, and the cache update is posted to
            // the UI thread separately, so neither waits for the other. A failed write is only
            // logged, and the UI-side update still runs.
            Storage.getInstance().getStorageQueue().postRunnable(() -> {
                try {
                    Storage.getInstance().putUsersAndRooms(full.users, full.rooms);
                    ContentValues values = new ContentValues();
                    values.put("uid", roomId);
                    values.put("info", Storage.toBytes(full.fullRoom));
                    // replace is SQLite's insert-or-replace, so a reload for the same uid
                    // overwrites the row instead of failing on a key conflict.
                    Storage.getInstance().getDatabase(true).replace("room_settings", null, values);
                } catch (Exception e) {
                    FileLog.error("Storage", e);
                }
            });
            // Users go in before rooms, and both go in before the notification, so roomInfoDidLoad
            // listeners find the related users and rooms already cached.
            AndroidUtilities.runOnUIThread(() -> {
                UserRepository.getInstance().putUsers(full.users, false);
                putRooms(full.rooms, false);
                NotificationCenter.getInstance().postNotification(NotificationCenter.roomInfoDidLoad, full.fullRoom);
            });
        });
    }

    /**
     * How a request names a room: its id (ReadMarker), or no room (LogoutRequest) for null.
     */
    public static InputRoomBase getInputRoom(Room room) {
        if (room == null) {
            return new LogoutRequest();
        }
        ReadMarker inputRoom = new ReadMarker();
        inputRoom.flags = room.id;
        return inputRoom;
    }

    /**
     * Private overload for callers that only have an id. It never returns the no-room form, so a
     * change request always names a room, even one that is not cached.
     */
    private static InputRoomBase getInputRoom(int roomId) {
        ReadMarker inputRoom = new ReadMarker();
        inputRoom.flags = roomId;
        return inputRoom;
    }

    /**
     * Applies the updates a room change answers with; its users and rooms go into the caches.
     */
    private static void applyRoomUpdates(TlObject response, StatusNotice error) {
        // Errors are dropped silently: a failed title, photo or admin change leaves local state as
        // it was, and the caller is not told.
        if (error != null) {
            return;
        }
        AlbumCoverParser updates = (AlbumCoverParser) response;
        // processUpdates is called in the reply callback itself; only the cache update is moved to
        // the UI thread.
        ChatActivityLauncher.getInstance().processUpdates(updates, false);
        AndroidUtilities.runOnUIThread(() -> ChatActivityLauncher.getInstance().putUsersAndRooms(updates.users, updates.rooms));
    }

    /**
     * The new title reaches local state only through the updates that applyRoomUpdates applies.
     */
    public void updateRoomTitle(int roomId, String title) {
        RoomEditTitleRequest request = new RoomEditTitleRequest();
        request.peer = getInputRoom(roomId);
        request.title = title;
        NetworkManager.getInstance().sendRequest(request, ChatController::applyRoomUpdates);
    }

    /**
     * Joins the room (messages.join) and applies the updates it answers with; onJoined, when
     * given, then runs on the UI thread.
     */
    public void joinRoom(int roomId, Runnable onJoined) {
        JoinRoomRequest request = new JoinRoomRequest();
        request.hasChatId = true;
        request.chatId = roomId;
        // A fresh random long goes with each join request.
        request.randomId = Utilities.random.nextLong();
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            // onJoined runs only on success and is never called on error. Unlike applyRoomUpdates,
            // the reply's users and rooms are not put into the caches here.
            if (error == null) {
                ChatActivityLauncher.getInstance().processUpdates((AlbumCoverParser) response, false);
                if (onJoined != null) {
                    AndroidUtilities.runOnUIThread(onJoined);
                }
            }
        });
    }

    /**
     * Sends the room's new description (rooms.editAbout, enabled as given); once the server takes
     * it, info, the room's full info, holds it, is stored and posted (roomInfoDidLoad).
     */
    public void updateRoomDescription(int roomId, String about, boolean enabled, RoomFull info) {
        EditRoomAboutRequest request = new EditRoomAboutRequest();
        request.room = getInputRoom(roomId);
        request.about = about;
        request.enabled = enabled;
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            // A reply that is not an OkResult is treated like an error: info is left unchanged and
            // nothing is posted.
            if (error != null || !(response instanceof OkResult)) {
                return;
            }
            // info must not be null. It is changed on the UI thread only after the server accepts,
            // then handed to updateRoomInfo, then posted, in that order.
            AndroidUtilities.runOnUIThread(() -> {
                info.title = about;
                MessagesController.getInstance().updateRoomInfo(info, false);
                NotificationCenter.getInstance().postNotification(NotificationCenter.roomInfoDidLoad, info);
            });
        });
    }

    /**
     * Sets the uploaded file as the room's photo (rooms.editPhoto); null removes the photo.
     */
    public void updateRoomPhoto(int roomId, InputFile photo) {
        EditPhotoRequest request = new EditPhotoRequest();
        request.room = getInputRoom(roomId);
        // An EmptyAck photo asks for removal; otherwise the uploaded file is wrapped in a
        // NestedPayload whose value carries it.
        if (photo == null) {
            request.photo = new EmptyAck();
        } else {
            NestedPayload payload = new NestedPayload();
            payload.value = photo;
            request.photo = payload;
        }
        NetworkManager.getInstance().sendRequest(request, ChatController::applyRoomUpdates);
    }

    /**
     * Gives the user the admin rights in the room (rooms.editAdmin); empty rights take them away.
     */
    public static void setUserRights(int roomId, User user, RoomParticipants rights) {
        // Static, unlike the other change methods. user must not be null, since its id names the
        // user, and rights are sent exactly as given.
        EditRoomAdminRequest request = new EditRoomAdminRequest();
        request.room = getInputRoom(roomId);
        request.user = UserRepository.getInputUser(user.id);
        request.adminRights = rights;
        NetworkManager.getInstance().sendRequest(request, ChatController::applyRoomUpdates);
    }

    /**
     * Empties only the room cache; stored room_settings rows and other caches are untouched.
     */
    public void clear() {
        rooms.clear();
    }
}
