/*
 * Reads and writes media whose fields are gated by flag bits: 1 photo, 2 caption, 4 count, 16
 * ttlSeconds. Bits 8 and 32 are exposed as hasFlagA and hasFlagB.
 */
package com.belvinix.schema;

public class UpdateMessage extends MessageMedia {

    public static int TYPE_ID = 1787008;
    public boolean hasFlagA;
    public boolean hasFlagB;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        flags = bufIn.readInt();
        // Without bit 1, photo becomes an empty SingleLongRecord, and serialize does not write it.
        photo = (flags & 1) != 0 ? Photo.parse(bufIn, bufIn.readInt(), exactTypeId) : new SingleLongRecord();
        if ((flags & 2) != 0) {
            caption = bufIn.readString();
        }
        if ((flags & 4) != 0) {
            count = bufIn.readInt();
        }
        if ((flags & 16) != 0) {
            ttlSeconds = bufIn.readInt();
        }
        hasFlagA = (flags & 8) != 0;
        hasFlagB = (flags & 32) != 0;
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        // Bits 8 and 32 are rebuilt from the booleans, while the others are kept. For example,
        // flags 33 with hasFlagA set and hasFlagB clear becomes 41 and then 9.
        flags = hasFlagA ? (flags | 8) : (flags & ~8);
        flags = hasFlagB ? (flags | 32) : (flags & ~32);
        bufOut.writeInt(flags);
        if ((flags & 1) != 0) {
            photo.serialize(bufOut);
        }
        if ((flags & 2) != 0) {
            bufOut.writeString(caption);
        }
        if ((flags & 4) != 0) {
            bufOut.writeInt(count);
        }
        if ((flags & 16) != 0) {
            bufOut.writeInt(ttlSeconds);
        }
    }
}
