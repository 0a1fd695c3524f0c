/*
 * Update record whose body is a single int, days, written after the constructor id and read back
 * alone.
 */
package com.belvinix.schema;

public class TtlDays extends Update2 {

    public static int CONSTRUCTOR_ID = 1040019;
    public int days;

    public TtlDays() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(days);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        days = stream.readInt();
    }
}
