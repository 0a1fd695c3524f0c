/*
 * DocumentAttribute variant carrying four ints, written and read in field order from first to
 * fourth after its magic.
 */
package com.belvinix.schema;

public class TwoIntRecord extends DocumentAttribute {

    public int first;
    public int second;
    public int third;
    public int fourth;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(first);
        stream.writeInt(second);
        stream.writeInt(third);
        stream.writeInt(fourth);
    }

    /**
     * The caller reads the magic before this runs, so this consumes exactly the four ints, in the
     * order serialize wrote them.
     */
    @Override
    public void deserialize(Serializer stream, boolean exception) {
        first = stream.readInt();
        second = stream.readInt();
        third = stream.readInt();
        fourth = stream.readInt();
    }

    public static int MAGIC = 1999001;
}
