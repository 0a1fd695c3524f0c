/*
 * Album variant whose ownerId also carries isReadOnly in bit 3, so the two share one int on the
 * wire.
 */
package com.belvinix.schema;

public class MessageFlags extends Album {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // Bit 3 is set or cleared from isReadOnly before writing; for example, ownerId 5 with
        // isReadOnly set is written as 13.
        if (isReadOnly) {
            ownerId |= 1 << 3;
        } else {
            ownerId &= ~(1 << 3);
        }
        stream.writeInt(ownerId);
        stream.writeInt(createdDate);
        stream.writeInt(photoCount);
        stream.writeString(title);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        ownerId = stream.readInt();
        isReadOnly = (ownerId & (1 << 3)) != 0;
        createdDate = stream.readInt();
        photoCount = stream.readInt();
        title = stream.readString();
    }

    public static int MAGIC = 1630003;
}
