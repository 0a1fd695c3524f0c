/*
 * Document attribute holding two ints, low then high, after the tag; deserialize reads them in the
 * same order, and serialize must keep that order.
 */
package com.belvinix.schema;

public class IntPairRecord extends DocumentAttribute {
    public static int constructorId = 1999006;
    public int low;
    public int high;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(low);
        serializer.writeInt(high);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        low = serializer.readInt();
        high = serializer.readInt();
    }
}
