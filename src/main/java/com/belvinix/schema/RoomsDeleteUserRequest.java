/*
 * Request for "rooms.deleteUser": serialize writes the magic id, then room and user through their
 * own serialize methods, so both must be set, and the reply is passed to AlbumCoverParser.parse.
 */
package com.belvinix.schema;

public class RoomsDeleteUserRequest extends TlObject implements ApiMethod {

    public static int magic = 0x0023474c;

    public InputRoomBase room;

    public InputUser user;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        room.serialize(writer);
        user.serialize(writer);
    }

    @Override
    public String methodName() {
        return "rooms.deleteUser";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        return AlbumCoverParser.parse(reader, magic, strict);
    }
}
