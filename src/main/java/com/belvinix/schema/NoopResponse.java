/*
 * Action record with no fields: serialize writes only its id and deserialize reads nothing.
 */
package com.belvinix.schema;

public class NoopResponse extends MessageAction {

    public static int CONSTRUCTOR_ID = 1777004;

    public NoopResponse() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {

    }
}
