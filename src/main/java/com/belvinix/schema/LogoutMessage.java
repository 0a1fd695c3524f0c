/*
 * Writes only its type id and carries no fields of its own.
 */
package com.belvinix.schema;

public class LogoutMessage extends AbstractPayload {

    public static int TYPE_ID = 3100002;

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
    }
}
