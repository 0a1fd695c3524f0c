/*
 * Holds one full room record together with the users and rooms it references. The wire form is the
 * constructor id, then fullRoom with its own id, then a users vector and a rooms vector, each as
 * vectorMagic, a count and the elements. read picks the type by constructor id and then calls
 * deserialize, which expects the stream just past that id.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class AggregateRoomFull extends TlObject {

    public static int CONSTRUCTOR_ID = 1120001;

    /**
     * The lists start empty and deserialize only appends, so reusing an object adds to its old
     * entries.
     */
    public ArrayList<User> users = new ArrayList<>();
    public RoomFull fullRoom;
    public ArrayList<Room> rooms = new ArrayList<>();

    /**
     * For an unknown id this returns null when exception is false, so callers must check; with
     * exception true it throws.
     */
    public static AggregateRoomFull read(Serializer stream, int constructor, boolean exception) {
        AggregateRoomFull result = CONSTRUCTOR_ID == constructor ? new AggregateRoomFull() : null;
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.AggregateRoomFull", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        fullRoom.serialize(stream);
        stream.writeInt(ObjectVector.vectorMagic);
        int _size = users.size();
        stream.writeInt(_size);
        for (int i = 0; i < _size; i++) {
            users.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int _size2 = rooms.size();
        stream.writeInt(_size2);
        for (int i = 0; i < _size2; i++) {
            rooms.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        fullRoom = RoomFull.parse(stream, stream.readInt(), exception);
        int _magic = stream.readInt();
        // With exception false a wrong vector marker ends parsing quietly, leaving whatever was
        // already filled in place.
        if (_magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", _magic));
            }
            return;
        }
        int _size = stream.readInt();
        for (int i = 0; i < _size; i++) {
            User _value = User.parse(stream, stream.readInt(), exception);
            // A null element stops the loop without an error, and the rest of the stream is left
            // unread.
            if (_value == null) {
                return;
            }
            users.add(_value);
        }
        int _magic2 = stream.readInt();
        if (_magic2 != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", _magic2));
            }
            return;
        }
        int _size2 = stream.readInt();
        for (int i = 0; i < _size2; i++) {
            Room _value2 = Room.read(stream, stream.readInt(), exception);
            if (_value2 == null) {
                return;
            }
            rooms.add(_value2);
        }
    }
}
