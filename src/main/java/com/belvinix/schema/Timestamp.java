/*
 * Variant whose payload is the inherited id, written as a long after the constructor id and read
 * back alone.
 */
package com.belvinix.schema;

public class Timestamp extends WebPageBase {
    public static int CONSTRUCTOR_ID = 1988002;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeLong(id);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        id = s.readLong();
    }
}
