/*
 * UserProfile variant holding a page of Clothes: five ints (version, offset, limit, mode, total)
 * followed by a vector of items framed by the shared vector magic and a count.
 */
package com.belvinix.schema;

public class ItemVector extends UserProfile {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(version);
        stream.writeInt(offset);
        stream.writeInt(limit);
        stream.writeInt(mode);
        stream.writeInt(total);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = items.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            items.get(a).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        version = stream.readInt();
        offset = stream.readInt();
        limit = stream.readInt();
        mode = stream.readInt();
        total = stream.readInt();
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        // Items are appended to the inherited list, and each is parsed by Clothes.fromReader,
        // which also gives it its catalog slot. When exception is false, a bad vector magic or an
        // unknown item magic stops reading and keeps the items read so far.
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            Clothes object = Clothes.fromReader(stream, stream.readInt(), exception);
            if (object == null) {
                return;
            }
            items.add(object);
        }
    }

    public static int MAGIC = 1140003;
}
