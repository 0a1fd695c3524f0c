/*
 * Builds the rooms.getFull call from a single roomId int after its magic, and turns the reply into
 * an object through AggregateRoomFull.read using the reply's magic.
 */
package com.belvinix.schema;

public class GetRoomFullRequest extends TlObject implements ApiMethod {
    public static int roomMagic = 2600001;
    public int roomId;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(roomMagic);
        stream.writeInt(roomId);
    }

    @Override
    public String methodName() {
        return "rooms.getFull";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AggregateRoomFull.read(stream, magic, exception);
    }
}
