/*
 * RoomParticipant variant carrying userId, inviterId and rank as three ints, written and read in
 * that order after the magic.
 */
package com.belvinix.schema;

public class RangeRecord extends RoomParticipant {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(userId);
        stream.writeInt(inviterId);
        stream.writeInt(rank);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        userId = stream.readInt();
        inviterId = stream.readInt();
        rank = stream.readInt();
    }

    public static int MAGIC = 1150001;
}
