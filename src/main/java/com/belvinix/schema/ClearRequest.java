/*
 * Serializes a MessageMedia variant that carries no fields, writing only its magic number.
 */
package com.belvinix.schema;

public class ClearRequest extends MessageMedia {
    public static int clearMagic = 1787005;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(clearMagic);
    }
}
