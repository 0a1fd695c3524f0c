/*
 * Builds display strings: format swaps a tag for the name of a user, album or room, and capitalize
 * raises the first letter of a word. replaceUserTag and replaceRoomTag only narrow format's
 * argument type.
 */
package com.belvinix;

import android.text.TextUtils;

import com.belvinix.schema.Album;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;

/**
 * Fills the name tags of feed strings ("un1", "un2") and capitalizes language names.
 */
public class SpanFormatter {

    /**
     * Replaces the first occurrence of tag with the name of a User, or the title of an Album or a
     * Room; null gives an empty name. The callers bold the name themselves, from the index the tag
     * had.
     */
    public static CharSequence format(CharSequence text, String tag, Object named) {
        // named must be null, an Album, a Room or a User; any other type reaches the User cast and
        // throws ClassCastException.
        String name;
        if (named == null) {
            name = "";
        } else if (named instanceof Album) {
            name = ChatUtils.getTitle((Album) named);
        } else if (named instanceof Room) {
            name = ((Room) named).title;
        } else {
            name = UserObjects.getUserName((User) named);
        }
        return TextUtils.replace(text, new String[]{tag}, new CharSequence[]{name});
    }

    public static CharSequence replaceUserTag(CharSequence text, String tag, User user) {
        return format(text, tag, user);
    }

    public static CharSequence replaceRoomTag(CharSequence text, String tag, Room room) {
        return format(text, tag, room);
    }

    /**
     * The text with its first letter in upper case, as language names are shown ("english" gives
     * "English").
     */
    public static String capitalize(String text) {
        // Null and empty text come back unchanged, so substring never runs on an empty string.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // toUpperCase uses the default locale, and only the first char is changed; the rest is
        // kept as it was.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Same as capitalize.
     */
    public static String format(String text) {
        return capitalize(text);
    }
}
