/*
 * Writes and reads an UpdatesDifference variant made of five object lists followed by an
 * intermediate state. serialize emits its own magic. It then writes newMessages, otherUpdates,
 * rooms, users and albums, each as a vector header, an element count and each element's own
 * serialized form, and ends with intermediateState. deserialize expects the caller to have
 * consumed the variant magic already. It reads the same five vectors in the same order, handing
 * each element to its type's parser by the constructor int in front of it. The write order and the
 * read order must stay identical, since nothing on the stream labels which list is which.
 */
package com.belvinix.schema;

public class DialogsBox extends UpdatesDifference {
    public static int dialogsMagic = 1350006;

    @Override
    public void serialize(Serializer stream) {
        // The variant magic goes first so that a reader can choose this subclass before calling
        // deserialize, which does not read it back.
        stream.writeInt(dialogsMagic);
        stream.writeInt(ObjectVector.vectorMagic);
        // Each list is written as vector magic, count, then elements; an empty list still produces
        // the header and a zero count, that is two ints.
        int objectsCount = newMessages.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            newMessages.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        objectsCount = otherUpdates.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            otherUpdates.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        objectsCount = rooms.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            rooms.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        objectsCount = users.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            users.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        objectsCount = albums.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            albums.get(i).serialize(stream);
        }
        // intermediateState is written with no vector wrapper and must be non-null here, or the
        // call throws a NullPointerException after all five lists were written.
        intermediateState.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        // The first int must be the vector header of newMessages; with exception false a mismatch
        // returns at once, leaving every list untouched and intermediateState unset.
        int constructor = stream.readInt();
        if (constructor != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", constructor));
            } else {
                return;
            }
        }
        // A zero or negative count reads no elements and moves straight on to the next vector
        // header.
        int _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            // Each element is prefixed by its own constructor int, which the element parser uses
            // to choose the concrete subclass.
            constructor = stream.readInt();
            Message _object = Message.parse(stream, constructor, exception);
            // A null element ends the whole deserialize: lists already filled keep their items,
            // later lists stay empty and intermediateState is not read.
            if (_object == null) {
                return;
            } else {
                newMessages.add(_object);
            }
        }
        // The remaining four vectors repeat the same header check, count and per-element dispatch,
        // only with different parsers and target lists.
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
            Update2 _object = Update2.fromReader(stream, constructor, exception);
            if (_object == null) {
                return;
            } else {
                otherUpdates.add(_object);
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
            Room _object = Room.read(stream, constructor, exception);
            if (_object == null) {
                return;
            } else {
                rooms.add(_object);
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
            Album _object = Album.parse(stream, constructor, exception);
            if (_object == null) {
                return;
            } else {
                albums.add(_object);
            }
        }
        // intermediateState is read with its own constructor int and no vector header, mirroring
        // the final write in serialize.
        constructor = stream.readInt();
        intermediateState = UpdatesState.parse(stream, constructor, exception);
    }
}
