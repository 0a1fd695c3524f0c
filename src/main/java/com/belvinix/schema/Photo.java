/*
 * Abstract base for photo records with the shared fields. parse compares the id with the
 * constructor ids of ExtendedBundle and SingleLongRecord, builds the match and lets it deserialize
 * the rest.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class Photo extends TlObject {

    public int flags;

    public boolean liked;

    public long accessHash;

    public int date;

    public String caption;

    public ArrayList<PhotoSize> sizes;

    public long photoId;

    public int commentCount;

    public int userId;

    public int version;

    /**
     * The photo's like count, as the album views show it; commentCount is shown beside it as the
     * second count.
     */
    public int likeCount;

    public Photo() {
        // sizes starts empty so subclasses can add entries directly.
        sizes = new ArrayList<>();
    }

    public static Photo parse(Serializer reader, int magic, boolean strict) {
        Photo obj;
        if(ExtendedBundle.constructorId == magic) {
            obj = new ExtendedBundle();
        } else if(SingleLongRecord.constructorId == magic) {
            obj = new SingleLongRecord();
        } else {
            // On an id matching neither class, strict mode throws; otherwise null is returned and
            // nothing past the id is read.
            if (strict)
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Photo", magic));
            return null;
        }
        obj.deserialize(reader, strict);
        return obj;
    }
}
