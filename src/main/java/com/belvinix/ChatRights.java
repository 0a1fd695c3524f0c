/*
 * Static checks on a room for the client user, plus a room's title and its language list.
 * canEditRoom, true only for the owner, underlies both admin checks. hasAdminRights adds
 * participants.flagOne, and canEditAdmins adds participants.flagTwo.
 */
package com.belvinix;

import com.belvinix.protocol.dto.TagCategory;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;

import java.util.ArrayList;
import java.util.List;

/**
 * What the client user may do in a room, and how a room is named; what a room's full info says
 * about the room. A room's owner (its creator) may do all; another user has the admin rights the
 * room names for the user (its participants field): flagOne to administer the room, flagTwo to
 * appoint admins, both given when an admin is appointed.
 */
public class ChatRights {

    /**
     * Only the room's owner edits it.
     */
    public static boolean canEditRoom(Room room) {
        return room != null && room.owner != null && room.owner.id == Session.getClientUserId();
    }

    public static String getChatTitle(Room room) {
        // A null room or a null title both give the empty string, never null.
        return room != null && room.title != null ? room.title : "";
    }

    /**
     * The room's languages: the tag names of its language category, the one rooms.setTags fills
     * with ToggleSecond (TagCategoryEmpty on the way back). Null when there is none.
     */
    public static List<String> languagesOf(RoomFull room) {
        return AgeUtils.tagsOf(room, TagCategory.TagCategoryEmpty.class);
    }

    public static boolean hasAdminRights(Room room) {
        // Unlike canEditAdmins, this needs a non-null room, since participants is read once
        // canEditRoom returns false.
        return canEditRoom(room) || room.participants != null && room.participants.flagOne;
    }

    public static boolean canEditAdmins(Room room) {
        return room != null && (canEditRoom(room) || room.participants != null && room.participants.flagTwo);
    }

    /**
     * The age options offered for a new room, from the config's age groups; a copy, which the
     * caller may change.
     */
    public static ArrayList<String> getSuggestedLanguages(ArrayList<String> options) {
        // Shallow copy: an empty list gives an empty copy, and a null list throws.
        return new ArrayList<>(options);
    }
}
