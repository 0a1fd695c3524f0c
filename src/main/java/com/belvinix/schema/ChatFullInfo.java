/*
 * Converts a structure of five object lists and a trailing state object to and from the Serializer
 * stream. serialize writes the type's own MAGIC first, then each list as the vector magic, an
 * element count and the elements, each element writing its own leading magic, and then state.
 * deserialize expects the caller to have consumed the type magic already, and reads the same
 * sequence back into the inherited lists. Both methods must keep the order newMessages,
 * otherUpdates, rooms, users, albums, state, or the reads fall out of step with the writes.
 */
package com.belvinix.schema;

public class ChatFullInfo extends UpdatesDifference {
    public static int MAGIC = 1350005;

    @Override
    public void serialize(Serializer out) {
        // The type magic is written here, but deserialize never reads it back, so whatever
        // dispatches on it must consume it first.
        out.writeInt(MAGIC);
        // An empty list still writes its vector magic followed by a count of 0, so the reader
        // always finds a header.
        out.writeInt(ObjectVector.vectorMagic);
        int count = newMessages.size();
        out.writeInt(count);
        for (int i1 = 0; i1 < count; i1++) {
            newMessages.get(i1).serialize(out);
        }

        out.writeInt(ObjectVector.vectorMagic);
        count = otherUpdates.size();
        out.writeInt(count);
        for (int i1 = 0; i1 < count; i1++) {
            otherUpdates.get(i1).serialize(out);
        }

        out.writeInt(ObjectVector.vectorMagic);
        count = rooms.size();
        out.writeInt(count);
        for (int i1 = 0; i1 < count; i1++) {
            rooms.get(i1).serialize(out);
        }

        out.writeInt(ObjectVector.vectorMagic);
        count = users.size();
        out.writeInt(count);
        for (int i1 = 0; i1 < count; i1++) {
            users.get(i1).serialize(out);
        }

        out.writeInt(ObjectVector.vectorMagic);
        count = albums.size();
        out.writeInt(count);
        for (int i1 = 0; i1 < count; i1++) {
            albums.get(i1).serialize(out);
        }

        // state is dereferenced with no check, so it must be set before serializing; a null state
        // throws NullPointerException here.
        state.serialize(out);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        // Every list header is checked this way: with bare true a mismatch throws, and with bare
        // false deserialization returns silently, leaving this list, all later lists and state as
        // they were.
        int magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = in.readInt();
        for (int readerIndex1 = 0; readerIndex1 < count; readerIndex1++) {
            // The element's own magic is read and passed to the parser; a null result ends the
            // whole read, not just this list, so the later lists and state are never read.
            Message object1 = Message.parse(in, in.readInt(), bare);
            if (object1 == null) {
                return;
            }
            newMessages.add(object1);
        }

        magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = in.readInt();
        for (int readerIndex2 = 0; readerIndex2 < count; readerIndex2++) {
            Update2 object2 = Update2.fromReader(in, in.readInt(), bare);
            if (object2 == null) {
                return;
            }
            otherUpdates.add(object2);
        }

        magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = in.readInt();
        for (int readerIndex3 = 0; readerIndex3 < count; readerIndex3++) {
            // The third list is read with Room.read and stored in rooms. This lines
            // up with the third list that serialize writes.
            Room object3 = Room.read(in, in.readInt(), bare);
            if (object3 == null) {
                return;
            }
            rooms.add(object3);
        }
        magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = in.readInt();
        for (int readerIndex4 = 0; readerIndex4 < count; readerIndex4++) {
            User object4 = User.parse(in, in.readInt(), bare);
            if (object4 == null) {
                return;
            }
            users.add(object4);
        }
        magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = in.readInt();
        for (int readerIndex4 = 0; readerIndex4 < count; readerIndex4++) {
            Album object5 = Album.parse(in, in.readInt(), bare);
            if (object5 == null) {
                return;
            }
            albums.add(object5);
        }

        // state is read last and is reached only if all five headers matched and every element
        // parsed.
        state = UpdatesState.parse(in, in.readInt(), bare);
    }
}
