/*
 * Document variant whose wire form is its magic followed by the id as a single long.
 */
package com.belvinix.schema;

public class LongValueRecord extends Document {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeLong(id);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        id = stream.readLong();
    }

    public static int MAGIC = 1989002;
}
