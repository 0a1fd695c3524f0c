/*
 * Writes only its type number, 1777002, and carries no fields.
 */
package com.belvinix.schema;

public class SimpleRequest extends MessageAction {

    public static int CONSTRUCTOR_ID = 1777002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }
}
