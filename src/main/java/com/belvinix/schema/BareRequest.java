/*
 * Writes only its constructorId tag, so its serialized form is a single int with no fields.
 */
package com.belvinix.schema;

public class BareRequest extends TopPeerCategory {
    public static int constructorId = 1820001;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
    }
}
