/*
 * Request for "rooms.checkUniqueName": serialize writes the magic id, then the room's own
 * serialized form, then the name string, and the reply is parsed as a BoolResult.
 */
package com.belvinix.schema;

public class CheckUniqueNameRequest extends TlObject implements ApiMethod {

    public static int magic = 0x00234744;

    public InputRoomBase room;

    public String name;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        // room writes itself through its own serialize, so it must be non-null, and name follows
        // it directly.
        room.serialize(writer);
        writer.writeString(name);
    }

    @Override
    public String methodName() {
        return "rooms.checkUniqueName";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        return BoolResult.parse(reader, magic, strict);
    }
}
