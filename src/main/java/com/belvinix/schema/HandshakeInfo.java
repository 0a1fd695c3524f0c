/*
 * Variant of Message that carries only flags on the wire. deserialize also sets media to a new
 * ChatReadMark, which serialize never writes.
 */
package com.belvinix.schema;

public class HandshakeInfo extends Message {
    public static int handshakeMagic = 1010003;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(handshakeMagic);
        output.writeInt(flags);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        flags = input.readInt();
        this.media = new ChatReadMark();
    }
}
