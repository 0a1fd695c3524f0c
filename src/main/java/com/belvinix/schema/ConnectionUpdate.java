/*
 * Writes a message entity as offset and length followed by an InputUser carrying its own
 * constructor id; deserialize reads them back in that order.
 */
package com.belvinix.schema;

public class ConnectionUpdate extends MessageEntity {

    public static int CONSTRUCTOR_ID = 1977011;

    public InputUser payload;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(offset);
        stream.writeInt(length);
        payload.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        offset = stream.readInt();
        length = stream.readInt();
        payload = InputUser.parse(stream, stream.readInt(), exception);
    }
}
