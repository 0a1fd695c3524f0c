/*
 * Encodes the rooms.editTitle call as magic, the peer object, then the title string. The reply is
 * parsed by AlbumCoverParser.parse with the caller's magic and exception flag.
 */
package com.belvinix.schema;

public class RoomEditTitleRequest extends TlObject implements ApiMethod {

    public static int magic = 2312002;

    public InputRoomBase peer;
    public String title;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        peer.serialize(stream);
        stream.writeString(this.title);
    }

    @Override
    public String methodName() {
        return "rooms.editTitle";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AlbumCoverParser.parse(stream, magic, exception);
    }
}
