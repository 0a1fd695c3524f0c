/*
 * Encodes a MessageAction variant holding only a title string after its magic; deserialize reads
 * the title once the caller has consumed the magic.
 */
package com.belvinix.schema;

public class SingleStringBox extends MessageAction {
    public static int configMagic = 1777003;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(configMagic);
        stream.writeString(title);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        title = stream.readString();
    }
}
