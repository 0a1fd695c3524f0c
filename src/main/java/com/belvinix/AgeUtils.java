/*
 * Two small helpers for room ages. getRoomAges passes the data category class to tagsOf, which
 * finds the room's first member of that category and collects its tag names. parseAges turns a
 * comma-separated config string into a list of trimmed, non-empty names.
 */
package com.belvinix;

import com.belvinix.protocol.dto.Tag;
import com.belvinix.protocol.dto.TagCategory;
import com.belvinix.protocol.dto.TagCategoryTags;
import com.belvinix.schema.RoomFull;

import java.util.ArrayList;
import java.util.List;

/**
 * The ages a room is meant for and the ages a room may pick from.
 */
public class AgeUtils {

    /**
     * The room's ages: the tag names of its age category, the one rooms.setTags fills with
     * ToggleFirst (TagCategoryData on the way back). Null when the room or the category is
     * missing.
     */
    public static List<String> getRoomAges(RoomFull room) {
        return tagsOf(room, TagCategory.TagCategoryData.class);
    }

    /**
     * The tag names of the room's category of the given class, or null.
     */
    static List<String> tagsOf(RoomFull room, Class<? extends TagCategory> category) {
        // A room without members gives null, the same as a room that has no member of the
        // category. Callers have to check for null, not for an empty list.
        if (room == null || room.members == null) {
            return null;
        }
        for (TagCategoryTags tags : room.members) {
            // isInstance also matches subclasses of the category class. The first matching member
            // wins, and any later members of the same category are ignored.
            if (category.isInstance(tags.getCategory())) {
                ArrayList<String> names = new ArrayList<>();
                for (Tag tag : tags.getTags()) {
                    names.add(tag.getName());
                }
                return names;
            }
        }
        return null;
    }

    /**
     * The ages of the config, a comma-separated list, in its order; empty when there are none.
     */
    public static List<String> parseAges(String ages) {
        ArrayList<String> result = new ArrayList<>();
        if (ages == null) {
            return result;
        }
        // Empty pieces are dropped after trimming. For example, " 3, ,5 " gives ["3", "5"], and
        // "," gives an empty list.
        for (String age : ages.split(",")) {
            String trimmed = age.trim();
            if (trimmed.length() > 0) {
                result.add(trimmed);
            }
        }
        return result;
    }
}
