/*
 * Static helpers that read an Album's fields and type to decide title visibility, muting, secrecy
 * and restriction.
 */
package com.belvinix;

import com.belvinix.schema.Album;
import com.belvinix.schema.MessageFlags;

public class ChatUtils {

    public static String getTitle(Album album) {
        if (album != null && !isHidden(album)) {
            return album.title;
        } else {
            return "";
        }
    }

    public static boolean isMuted(Album album) {
        return album.allowShare;
    }

    public static boolean isHidden(Album album) {
        return album == null || album.isReadOnly;
    }

    /**
     * A null album counts as restricted, because isSecret returns true before allowComments is
     * read.
     */
    public static boolean isRestricted(Album album) {
        return isSecret(album) || album.allowComments;
    }

    public static boolean isSecret(Album album) {
        return album == null || album instanceof MessageFlags;
    }
}
