/*
 * Serializes an AbstractPayload variant with no fields by writing only its magic number.
 */
package com.belvinix.schema;

public class EmptyRequest extends AbstractPayload {
    public static int emptyMagic = 3100003;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(emptyMagic);
    }
}
