/*
 * Reads four vectors in a row into inherited lists, in the order updates, users, rooms, albums,
 * and then reads one more int. As with the other bodies, deserialize assumes the type magic was
 * consumed already, and each element's own magic selects its parser. serialize emits MAGIC alone.
 */
package com.belvinix.schema;

public class MixedVector extends AlbumCoverParser {
    public static int MAGIC = 1050003;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        // A header mismatch throws when bare is true; when it is false the method returns at once,
        // leaving the later lists as they were and the trailing int unread.
        int vMagic = in.readInt();
        if (vMagic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", vMagic));
            }
            return;
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Update2 object = Update2.fromReader(in, in.readInt(), bare);
            // A null element ends the whole read, not just this list, so users, rooms, albums and
            // the trailing int are all skipped.
            if (object == null) {
                return;
            }
            updates.add(object);
        }
        vMagic = in.readInt();
        if (vMagic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", vMagic));
            }
            return;
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            User object = User.parse(in, in.readInt(), bare);
            if (object == null) {
                return;
            }
            users.add(object);
        }
        vMagic = in.readInt();
        if (vMagic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %d", vMagic));
            }
            return;
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Rooms are decoded with Room.read, and the same null rule applies.
            Room object = Room.read(in, in.readInt(), bare);
            if (object == null) {
                return;
            }
            rooms.add(object);
        }
        vMagic = in.readInt();
        if (vMagic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %d", vMagic));
            }
            return;
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            Album object = Album.parse(in, in.readInt(), bare);
            if (object == null) {
                return;
            }
            albums.add(object);
        }
        // trailing value is read and discarded
        in.readInt();
    }
}
