/*
 * Writes 1040022 and then the inherited value int. deserialize reads only that int, because the
 * number has already been consumed.
 */
package com.belvinix.schema;

public class IntMessage extends Update2 {

    public static int CONSTRUCTOR_ID = 1040022;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(value);
    }

    @Override
    public void deserialize(Serializer stream, boolean strict) {
        value = stream.readInt();
    }
}
