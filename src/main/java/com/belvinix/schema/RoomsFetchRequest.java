/*
 * Encodes the rooms.fetch call as its magic followed by roomId. The reply goes to
 * AlbumCoverParser.parse.
 */
package com.belvinix.schema;

public class RoomsFetchRequest extends TlObject implements ApiMethod {

    public static int magic = 2700002;

    public int roomId;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(roomId);
    }

    @Override
    public String methodName() {
        return "rooms.fetch";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AlbumCoverParser.parse(stream, magic, exception);
    }
}
