/*
 * Writes 1988003, then the inherited id as a long and duration as an int. deserialize reads them
 * back in that order.
 */
package com.belvinix.schema;

public class LongIntMessage extends WebPageBase {

    public static int CONSTRUCTOR_ID = 1988003;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeLong(id);
        stream.writeInt(duration);
    }

    @Override
    public void deserialize(Serializer stream, boolean strict) {
        id = stream.readLong();
        duration = stream.readInt();
    }
}
