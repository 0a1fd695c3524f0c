package com.belvinix;

import android.content.ContentValues;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.AggregateRoomFull;
import com.belvinix.schema.GetRoomFullRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Room;
import com.belvinix.schema.TlObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory room cache, keyed by room id. getRoom, getChat and findRoom read it; putRoom and
 * addRoom put one room, putRooms, putChats, updateRooms and setChatDeleted a list.
 */
public class ChatController {

    private static volatile ChatController instance;

    private final ConcurrentHashMap<Integer, Room> rooms = new ConcurrentHashMap<>(100, 1.0f, 2);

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

    public Room getRoom(int id) {
        return rooms.get(id);
    }

    public Room getChat(int id) {
        return getRoom(id);
    }

    public Room findRoom(int id) {
        return getRoom(id);
    }

    public void putRoom(Room room, boolean fromCache) {
        if (room == null) {
            return;
        }
        rooms.put(room.id, room);
    }

    public void addRoom(Room room, boolean fromCache) {
        putRoom(room, fromCache);
    }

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
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null) {
                return;
            }
            AggregateRoomFull full = (AggregateRoomFull) response;
            Storage.getInstance().getStorageQueue().postRunnable(() -> {
                try {
                    Storage.getInstance().putUsersAndRooms(full.users, full.rooms);
                    ContentValues values = new ContentValues();
                    values.put("uid", roomId);
                    values.put("info", Storage.toBytes(full.fullRoom));
                    Storage.getInstance().getDatabase(true).replace("room_settings", null, values);
                } catch (Exception e) {
                    FileLog.error("Storage", e);
                }
            });
            AndroidUtilities.runOnUIThread(() -> {
                UserRepository.getInstance().putUsers(full.users, false);
                putRooms(full.rooms, false);
                NotificationCenter.getInstance().postNotification(NotificationCenter.roomInfoDidLoad, full.fullRoom);
            });
        });
    }

    public void clear() {
        rooms.clear();
    }
}
