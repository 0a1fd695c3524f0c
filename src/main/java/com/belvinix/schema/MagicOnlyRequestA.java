/*
 * MessageMedia variant with no fields; serialize writes only its magic.
 */
package com.belvinix.schema;

public class MagicOnlyRequestA extends MessageMedia {

    public static int magic = 1787001;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
    }
}
