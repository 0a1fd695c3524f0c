/*
 * Converts an update-difference record whose header fields come from UpdatesDifferenceBase and
 * whose body is a flags word, counters and three lists. serialize and deserialize walk the same
 * fixed order, and the flags word decides whether seq is present, so both sides must agree on it.
 * No read factory is declared here; deserialize starts just past the constructor id.
 */
package com.belvinix.schema;

public class AggregateRoomInfo extends UpdatesDifferenceBase {

    public static int CONSTRUCTOR_ID = 1440005;
    public boolean hasPtsFlag;
    public int ptsCount;
    public int seqStart;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        // Bit 1 is rebuilt from hasPtsFlag on each write, but bit 2 passes through and must be set
        // by the caller when seq is to be sent. Example: flags 2 with hasPtsFlag true is written
        // as 3, followed by date and seq.
        flags = hasPtsFlag ? (flags | 1) : (flags & ~1);
        stream.writeInt(flags);
        stream.writeInt(date);
        if ((flags & 2) != 0) {
            stream.writeInt(seq);
        }
        stream.writeInt(pts);
        stream.writeInt(ptsCount);
        stream.writeInt(qts);
        stream.writeInt(unreadCount);
        stream.writeInt(seqStart);
        // Three vectors follow in fixed order: newMessages, rooms, users. Each is written as
        // vectorMagic, count, then elements.
        stream.writeInt(ObjectVector.vectorMagic);
        int _size = newMessages.size();
        stream.writeInt(_size);
        for (int i = 0; i < _size; i++) {
            newMessages.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int _size2 = rooms.size();
        stream.writeInt(_size2);
        for (int i = 0; i < _size2; i++) {
            rooms.get(i).serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int _size3 = users.size();
        stream.writeInt(_size3);
        for (int i = 0; i < _size3; i++) {
            users.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        // hasPtsFlag is restored from bit 1; seq is read only when bit 2 is set and otherwise
        // keeps its previous value.
        flags = stream.readInt();
        hasPtsFlag = (flags & 1) != 0;
        date = stream.readInt();
        if ((flags & 2) != 0) {
            seq = stream.readInt();
        }
        pts = stream.readInt();
        ptsCount = stream.readInt();
        qts = stream.readInt();
        unreadCount = stream.readInt();
        seqStart = stream.readInt();
        int _magic = stream.readInt();
        // A bad list marker throws, or with exception false returns with the later lists left as
        // they were.
        if (_magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", _magic));
            }
            return;
        }
        int _size = stream.readInt();
        for (int i = 0; i < _size; i++) {
            Message _value = Message.parse(stream, stream.readInt(), exception);
            // A null parsed message ends deserialization quietly, skipping the rooms and users
            // that follow.
            if (_value == null) {
                return;
            }
            newMessages.add(_value);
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
        int _magic3 = stream.readInt();
        if (_magic3 != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", _magic3));
            }
            return;
        }
        int _size3 = stream.readInt();
        for (int i = 0; i < _size3; i++) {
            User _value3 = User.parse(stream, stream.readInt(), exception);
            if (_value3 == null) {
                return;
            }
            users.add(_value3);
        }
    }
}
