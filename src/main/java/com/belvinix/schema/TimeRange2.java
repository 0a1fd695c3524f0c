/*
 * FileLocationBase variant that holds two longs, low and high, written after the magic id and read
 * back in the same order, low first.
 */
package com.belvinix.schema;

public class TimeRange2 extends FileLocationBase {

    public static int magic = 0x0010d0b2;
    public long low;
    public long high;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeLong(low);
        writer.writeLong(high);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        low = reader.readLong();
        high = reader.readLong();
    }
}
