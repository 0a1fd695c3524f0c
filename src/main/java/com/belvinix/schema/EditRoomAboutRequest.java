/*
 * Builds the rooms.editAbout call, writing the room reference, the about text and the enabled flag
 * in that order, and reads the reply through BoolResult.parse.
 */
package com.belvinix.schema;

public class EditRoomAboutRequest extends TlObject implements ApiMethod {

    public static int classId = 0x234743;
public InputRoomBase room;
public String about;
public boolean enabled;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        // room must be set, since it writes its own constructor id before its fields.
        room.serialize(serializer);
        serializer.writeString(about);
        serializer.writeBoolean(enabled);
    }

    @Override
    public String methodName() {
return "rooms.editAbout";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return BoolResult.parse(serializer, magic, instance);
    }
}
