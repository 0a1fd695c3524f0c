/*
 * RoomPhoto variant carrying two file locations; on input each is read as a magic followed by
 * FileLocationBase.parse, first before second.
 */
package com.belvinix.schema;

public class RoomPhotoFull extends RoomPhoto {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        first.serialize(stream);
        second.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        first = FileLocationBase.parse(stream, stream.readInt(), exception);
        second = FileLocationBase.parse(stream, stream.readInt(), exception);
    }

    public static int MAGIC = 1710001;
}
