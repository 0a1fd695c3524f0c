/*
 * Update2 variant carrying the inherited first and third ints followed by text, written and read
 * in that order after the magic.
 */
package com.belvinix.schema;

public class UpdateStringValue extends Update2 {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(first);
        stream.writeInt(third);
        stream.writeString(text);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        first = stream.readInt();
        third = stream.readInt();
        text = stream.readString();
    }

    public static int MAGIC = 1040024;
}
