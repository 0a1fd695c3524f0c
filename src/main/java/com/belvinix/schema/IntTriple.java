/*
 * MessageEntity variant that adds a third int after offset and length; the magic is written on
 * output but is expected to be read already on input.
 */
package com.belvinix.schema;

public class IntTriple extends MessageEntity {

    public int third;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(offset);
        stream.writeInt(length);
        stream.writeInt(third);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        offset = stream.readInt();
        length = stream.readInt();
        third = stream.readInt();
    }

    public static int MAGIC = 1977010;
}
