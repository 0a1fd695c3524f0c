/*
 * Encodes a MessageAction variant with no body: serialize writes only the magic and deserialize
 * reads nothing.
 */
package com.belvinix.schema;

public class DraftRequest extends MessageAction {
    public static int draftMagic = 1777011;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(draftMagic);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
    }
}
