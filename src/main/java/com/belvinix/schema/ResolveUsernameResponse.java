/*
 * Holds a resolved peer plus lists of rooms and users, and converts them to and from the stream.
 * parse checks for the single accepted magic, then creates an instance and lets deserialize read
 * the peer and two vectors in the order serialize writes them. The users list holds Room objects
 * and chats holds User objects, and both directions keep that same pairing. Swapping the parsers
 * on one side would therefore break the round trip.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class ResolveUsernameResponse extends TlObject {
    public static int resolveUsernameMagic = 1840002;

    public Peer peer;
    public ArrayList<Room> users = new ArrayList<>();
    public ArrayList<User> chats = new ArrayList<>();

    public static ResolveUsernameResponse parse(Serializer stream, int magic, boolean exception) {
        ResolveUsernameResponse result = null;
        // Any magic other than resolveUsernameMagic throws or returns null according to the
        // exception flag, and nothing is read.
        if (resolveUsernameMagic != magic) {
            if (exception) {
                throw new RuntimeException(String.format(
                        "Can't parse magic %x in DTO.ContactsResolveUsername", magic));
            } else {
                return null;
            }
        }
        result = new ResolveUsernameResponse();
        result.deserialize(stream, exception);
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(resolveUsernameMagic);
        peer.serialize(stream);
        stream.writeInt(ObjectVector.vectorMagic);
        int objectsCount = users.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            users.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        objectsCount = chats.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            chats.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int constructor = stream.readInt();
        // The peer's constructor int is read first and passed along; the flag given to Peer.parse
        // here is false, not the caller's exception value.
        peer = Peer.parse(stream, constructor, false);
        constructor = stream.readInt();
        // With exception false a wrong header returns with only peer set.
        if (constructor != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", constructor));
            } else {
                return;
            }
        }
        int _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            constructor = stream.readInt();
            Room _object = Room.read(stream, constructor, exception);
            // A null room returns at once, leaving chats empty and the rest of the record unread
            // on the stream.
            if (_object == null) {
                return;
            } else {
                users.add(_object);
            }
        }
        constructor = stream.readInt();
        if (constructor != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", constructor));
            } else {
                return;
            }
        }
        _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            constructor = stream.readInt();
            User _object = User.parse(stream, constructor, exception);
            if (_object == null) {
                return;
            } else {
                chats.add(_object);
            }
        }
    }
}
