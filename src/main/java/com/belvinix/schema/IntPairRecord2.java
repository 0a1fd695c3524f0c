/*
 * TimeRange variant holding start and end, written and read as two longs in that order after the
 * magic.
 */
package com.belvinix.schema;

public class IntPairRecord2 extends TimeRange {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeLong(start);
        stream.writeLong(end);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        start = stream.readLong();
        end = stream.readLong();
    }

    public static int MAGIC = 1980002;
}
