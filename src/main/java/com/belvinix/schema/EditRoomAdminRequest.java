/*
 * Builds the rooms.editAdmin call: class id, then room, user and adminRights, each written by its
 * own serialize, so all three must be non-null. The reply goes to AlbumCoverParser.parse.
 */
package com.belvinix.schema;

public class EditRoomAdminRequest extends TlObject implements ApiMethod {

    public static int classId = 0x234747;
public InputRoomBase room;
public InputUser user;
public RoomParticipants adminRights;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        room.serialize(serializer);
        user.serialize(serializer);
        adminRights.serialize(serializer);
    }

    @Override
    public String methodName() {
return "rooms.editAdmin";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return AlbumCoverParser.parse(serializer, magic, instance);
    }
}
