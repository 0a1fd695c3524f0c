/*
 * Holds one clothes set and maps it to and from the wire. Three booleans travel as bits of flags,
 * followed by two longs, two strings and two ints in a fixed order. fromReader picks the type by
 * magic and then lets deserialize fill the fields.
 */
package com.belvinix.schema;

public class ClothesSet extends TlObject {

    public long id;
    public boolean isDefault;
    public long accessHash;
    public boolean isPublic;
    public String name;
    public int flags;
    public int position;
    public String description;
    public int count;
    public boolean isActive;

    /**
     * Returns null for an unknown magic when exception is false and throws otherwise. The stream
     * must be positioned just after the magic, which the caller has already read.
     */
    public static ClothesSet fromReader(Serializer stream, int magic, boolean exception) {
        ClothesSet result = null;
        switch (magic) {
            case 1970001:
                result = new ClothesSet();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.ClothesSet", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // Bits 1, 2 and 4 of flags are rebuilt from the booleans before writing, so any other bits
        // already in flags are kept; for example, flags 8 with only isActive set is written as 12.
        if (isDefault) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
        if (isPublic) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
        if (isActive) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
        stream.writeInt(flags);
        stream.writeLong(id);
        stream.writeLong(accessHash);
        stream.writeString(name);
        stream.writeString(description);
        stream.writeInt(count);
        stream.writeInt(position);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        isDefault = (flags & 1) != 0;
        isPublic = (flags & 2) != 0;
        isActive = (flags & 4) != 0;
        id = stream.readLong();
        accessHash = stream.readLong();
        name = stream.readString();
        description = stream.readString();
        count = stream.readInt();
        position = stream.readInt();
    }

    public static int MAGIC = 1970001;
}
