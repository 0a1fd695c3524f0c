/*
 * MessageList variant that writes a count field ahead of a vector block of Room items, with
 * Room.read parsing each element from its own id.
 */
package com.belvinix.schema;

public class MessageVectorHolder extends MessageList {

    public static int magic = 0x001e598a;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(count);
        writer.writeInt(ObjectVector.vectorMagic);
        count = items.size();
        writer.writeInt(count);
        for (int i = 0; i < count; ++i) {
            items.get(i).serialize(writer);
        }
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        count = reader.readInt();
        int miniMagic = reader.readInt();
        // On a wrong vector magic, strict mode throws; otherwise only the leading count has been
        // stored.
        if (miniMagic != ObjectVector.vectorMagic) {
            if (strict)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", miniMagic));
            return;
        }
        // This local count shadows the field, so the field keeps the leading value while the loop
        // uses the vector's own element count.
        int count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            Room object = Room.read(reader, reader.readInt(), strict);
            if (object == null)
                return;
            items.add(object);
        }
    }
}
