/*
 * Peer variant with no body: only its constructor id is written, and deserialize reads nothing.
 */
package com.belvinix.schema;

public class PingRequest extends Peer {

    public static int constructorId = 1800003;

    public PingRequest() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
    }
}
