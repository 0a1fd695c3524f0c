package com.belvinix;

import com.belvinix.schema.Room;

/**
 * What the client user may do in a room, and how a room is named.
 */
public class ChatRights {

    /**
     * Only the room's owner edits it.
     */
    public static boolean canEditRoom(Room room) {
        return room != null && room.owner != null && room.owner.flags == Session.getClientUserId();
    }

    public static String getChatTitle(Room room) {
        return room != null && room.title != null ? room.title : "";
    }
}
