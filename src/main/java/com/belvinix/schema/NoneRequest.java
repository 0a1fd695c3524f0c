/*
 * Serializes an AbstractPayload variant that carries no fields, only its magic.
 */
package com.belvinix.schema;

public class NoneRequest extends AbstractPayload {
    public static int noneMagic = 3100001;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(noneMagic);
    }
}
