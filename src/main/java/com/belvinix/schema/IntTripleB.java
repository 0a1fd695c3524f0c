/*
 * Same layout as IntTriple (offset, length, then third) but under its own magic, so that value
 * alone tells the two apart.
 */
package com.belvinix.schema;

public class IntTripleB extends MessageEntity {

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

    public static int MAGIC = 1977013;
}
