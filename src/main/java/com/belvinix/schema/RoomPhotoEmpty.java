/*
 * RoomPhoto variant with nothing after its magic, so deserialize reads nothing and first and
 * second stay null on a new object.
 */
package com.belvinix.schema;

public class RoomPhotoEmpty extends RoomPhoto {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
    }

    public static int MAGIC = 1710002;
}
