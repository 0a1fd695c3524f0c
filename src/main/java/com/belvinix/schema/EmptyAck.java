/*
 * Holder record with no body; serialize writes its constructor id alone.
 */
package com.belvinix.schema;

public class EmptyAck extends ObjectHolder {

    public static int CONSTRUCTOR_ID = 1199002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }
}
