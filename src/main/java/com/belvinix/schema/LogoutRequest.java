/*
 * Fieldless variant whose serialize writes only its constructor id.
 */
package com.belvinix.schema;

public class LogoutRequest extends InputRoomBase {
    public static int CONSTRUCTOR_ID = 1299002;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
    }
}
