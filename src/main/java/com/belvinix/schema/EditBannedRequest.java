/*
 * Request that writes room, user and banned rights in that order after its constructor id, and
 * decodes the reply through AlbumCoverParser.
 */
package com.belvinix.schema;

public class EditBannedRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2312008;

    public InputRoomBase room;
    public InputUser user;
    public RoomBannedRights bannedRights;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // All three fields must be set; each serializes itself, so their order here fixes the
        // layout on the wire.
        room.serialize(s);
        user.serialize(s);
        bannedRights.serialize(s);

    }

    @Override
    public String methodName() {
        return "rooms.editBanned";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AlbumCoverParser.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
