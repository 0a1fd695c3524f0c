/*
 * MessageList variant whose body is only a vector block: the vector magic, an element count, and
 * then each Room with its own id. deserialize checks the framing and reads each Room through
 * Room.read.
 */
package com.belvinix.schema;

public class MessageVector extends MessageList {

    public static int magic = 0x001e841d;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(ObjectVector.vectorMagic);
        int count = items.size();
        writer.writeInt(count);
        for (int i = 0; i < count; ++i) {
            items.get(i).serialize(writer);
        }
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        int miniMagic = reader.readInt();
        // On a wrong vector magic, strict mode throws; otherwise reading stops with items left
        // empty.
        if (miniMagic != ObjectVector.vectorMagic) {
            if (strict)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", miniMagic));
            return;
        }
        int count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            Room object = Room.read(reader, reader.readInt(), strict);
            // A null Room stops the loop, keeping the earlier items and leaving any later bytes
            // unread.
            if (object == null)
                return;
            items.add(object);
        }
    }
}
