/*
 * Serializes an InputUser variant that has no fields, writing only its constructor id.
 */
package com.belvinix.schema;

public class EmptyPeer extends InputUser {

    public static int constructorId = 1280002;

    public EmptyPeer() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
    }
}
