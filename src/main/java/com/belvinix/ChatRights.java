package com.belvinix;

import com.belvinix.protocol.dto.TagCategory;
import com.belvinix.schema.RoomFull;

import java.util.List;

/**
 * What a room's full info says about the room.
 */
public class ChatRights {

    /**
     * The room's languages: the tag names of its language category, the one rooms.setTags fills
     * with ToggleSecond (TagCategoryEmpty on the way back). Null when there is none.
     */
    public static List<String> languagesOf(RoomFull room) {
        return AgeUtils.tagsOf(room, TagCategory.TagCategoryEmpty.class);
    }
}
