/*
 * Request that writes a room and a photo holder after its constructor id and parses the reply with
 * AlbumCoverParser.
 */
package com.belvinix.schema;

public class EditPhotoRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2312001;

    public InputRoomBase room;
    public ObjectHolder photo;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // Both room and photo must be non-null; the room is written before the photo.
        room.serialize(s);
        photo.serialize(s);

    }

    @Override
    public String methodName() {
        return "rooms.editPhoto";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AlbumCoverParser.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
