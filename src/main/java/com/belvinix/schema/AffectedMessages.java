/*
 * Holds the result of a call that changed messages: a message id and a pts counter, converted to
 * and from the stream after the constructor id.
 */
package com.belvinix.schema;

public class AffectedMessages extends TlObject {

    public static int CONSTRUCTOR_ID = 1021001;

    public int pts;
    public int messageId;

    public static AffectedMessages read(Serializer stream, int constructor, boolean exception) {
        AffectedMessages result = CONSTRUCTOR_ID == constructor ? new AffectedMessages() : null;
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.AffectedMessages", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        // Wire order is messageId then pts, opposite to the field declarations; deserialize reads
        // in the same order.
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(messageId);
        stream.writeInt(pts);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        messageId = stream.readInt();
        pts = stream.readInt();
    }
}
