/*
 * Holds top-peer categories together with the related room and user lists, and converts them to
 * and from the stream. parse accepts only topPeersMagic and then lets deserialize read three
 * vectors in the order serialize writes them. That order is the categories, then Room objects into
 * users, then User objects into chats. Each vector is a header, a count and elements that each
 * start with their own constructor int.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class TopPeersResponse extends TlObject {
    public static int topPeersMagic = 1840001;

    public ArrayList<TopPeerCategoryPeers> topPeers = new ArrayList<>();
    public ArrayList<Room> users = new ArrayList<>();
    public ArrayList<User> chats = new ArrayList<>();

    public static TopPeersResponse parse(Serializer stream, int magic, boolean exception) {
        TopPeersResponse result = null;
        // A mismatched magic throws or returns null depending on exception, and nothing is read in
        // that case.
        if (topPeersMagic != magic) {
            if (exception) {
                throw new RuntimeException(String.format(
                        "Can't parse magic %x in DTO.ContactsTopPeers", magic));
            } else {
                return null;
            }
        }
        result = new TopPeersResponse();
        result.deserialize(stream, exception);
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(topPeersMagic);
        // Lists are written even when empty, as a header plus a zero count, so the reader always
        // finds three headers.
        stream.writeInt(ObjectVector.vectorMagic);
        int objectsCount = topPeers.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            topPeers.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        objectsCount = users.size();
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
        // The first int must be a vector header, because the type magic arrives through parse's
        // argument and is not read here.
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
            TopPeerCategoryPeers _object = TopPeerCategoryPeers.parse(stream, constructor, exception);
            // A null category stops deserialize entirely, so users and chats stay empty and their
            // vectors remain unread on the stream.
            if (_object == null) {
                return;
            } else {
                topPeers.add(_object);
            }
        }
        // The next two vectors follow the same header check, count and dispatch, using Room.read
        // and User.parse.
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
            Room _object = Room.read(stream, constructor, exception);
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
