/*
 * BotResults variant read and written as flags, a query id, an optional next offset, a vector of
 * results, a cache time and a vector of users. Both vectors are framed by the shared vector magic
 * and an element count. deserialize appends to the inherited lists rather than replacing them.
 */
package com.belvinix.schema;

public class DialogState extends BotResults {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // Only bit 1 is derived from gallery. The caller must set bit 2 whenever nextOffset is to
        // be sent, or the offset is left out.
        if (gallery) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
        stream.writeInt(flags);
        stream.writeLong(queryId);
        if ((flags & 2) != 0) {
            stream.writeString(nextOffset);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int count = results.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            results.get(a).serialize(stream);
        }
        stream.writeInt(cacheTime);
        stream.writeInt(ObjectVector.vectorMagic);
        count = users.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            users.get(a).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        gallery = (flags & 1) != 0;
        queryId = stream.readLong();
        if ((flags & 2) != 0) {
            nextOffset = stream.readString();
        }
        // When exception is false, a wrong vector magic or an element that fails to parse ends
        // reading early, leaving the later fields at their previous values.
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            InlineBotResult object = InlineBotResult.parse(stream, stream.readInt(), exception);
            if (object == null) {
                return;
            }
            results.add(object);
        }
        // cacheTime sits between the two vectors, so it is read only after every result has been
        // consumed.
        cacheTime = stream.readInt();
        magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = stream.readInt();
        for (int a = 0; a < count; a++) {
            User object = User.parse(stream, stream.readInt(), exception);
            if (object == null) {
                return;
            }
            users.add(object);
        }
    }

    public static int MAGIC = 1984001;
}
