/*
 * File location record written as volumeId, localId and secret after its id; deserialize reads the
 * same three values in that order.
 */
package com.belvinix.schema;

public class FileLocation extends FileLocationBase {

    public static int CONSTRUCTOR_ID = 1102001;

    public FileLocation() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeLong(volumeId);
        stream.writeInt(localId);
        stream.writeLong(secret);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        volumeId = stream.readLong();
        localId = stream.readInt();
        secret = stream.readLong();
    }
}
