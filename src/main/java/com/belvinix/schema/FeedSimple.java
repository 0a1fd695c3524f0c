/*
 * Feed response whose body is four vectors in a fixed order: feed items, then User entries, then
 * Room entries, then Album entries. serialize writes each as vector magic, count and the elements'
 * own serialization. deserialize reads each element's constructor id and hands it to that type's
 * parse or read method, filling feedItems, feedChats, feedUsers and categories in turn.
 */
package com.belvinix.schema;

public class FeedSimple extends FeedsResponse {

    public static int CONSTRUCTOR_ID = 1888701;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(ObjectVector.vectorMagic);
        int nn = feedItems.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) feedItems.get(i).serialize(s);
        // The second vector is feedChats, whose elements are the User objects that User.parse
        // reads back.
        s.writeInt(ObjectVector.vectorMagic);
        nn = feedChats.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) feedChats.get(i).serialize(s);
        s.writeInt(ObjectVector.vectorMagic);
        nn = feedUsers.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) feedUsers.get(i).serialize(s);
        s.writeInt(ObjectVector.vectorMagic);
        nn = categories.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) categories.get(i).serialize(s);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        // Each of the four reads checks its vector magic; with the flag off, a mismatch returns
        // and leaves that list and all later ones empty.
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            Feed iv = Feed.parse(s, s.readInt(), exceptionWhenUndefinedObject);
            // A null element returns from the whole method, so the later vectors are not read and
            // their lists stay empty.
            if (iv == null) return;
            feedItems.add(iv);
        }
        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            User iv = User.parse(s, s.readInt(), exceptionWhenUndefinedObject);
            if (iv == null) return;
            feedChats.add(iv);
        }
        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            // Room entries are read with Room.read and stored in feedUsers.
            Room iv = Room.read(s, s.readInt(), exceptionWhenUndefinedObject);
            if (iv == null) return;
            feedUsers.add(iv);
        }
        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        // Example: a stream with counts 2, 1, 0, 3 fills feedItems with 2, feedChats with 1,
        // feedUsers with none and categories with 3 entries.
        nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            Album iv = Album.parse(s, s.readInt(), exceptionWhenUndefinedObject);
            if (iv == null) return;
            categories.add(iv);
        }

    }

}
