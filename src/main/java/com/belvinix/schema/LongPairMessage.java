/*
 * Writes 1304001 and two longs, firstValue before secondValue, and deserialize reads them in the
 * same order. Swapping either side would exchange the two values.
 */
package com.belvinix.schema;

public class LongPairMessage extends InputDocument {

    public static int CONSTRUCTOR_ID = 1304001;
    public long firstValue;
    public long secondValue;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeLong(firstValue);
        stream.writeLong(secondValue);
    }

    @Override
    public void deserialize(Serializer stream, boolean strict) {
        firstValue = stream.readLong();
        secondValue = stream.readLong();
    }
}
