package com.belvinix;

import com.belvinix.protocol.dto.TagCategory;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;

import java.util.List;

/**
 * What the client user may do in a room, and how a room is named; what a room's full info says
 * about the room.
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

    /**
     * The room's languages: the tag names of its language category, the one rooms.setTags fills
     * with ToggleSecond (TagCategoryEmpty on the way back). Null when there is none.
     */
    public static List<String> languagesOf(RoomFull room) {
        return AgeUtils.tagsOf(room, TagCategory.TagCategoryEmpty.class);
    }
}
