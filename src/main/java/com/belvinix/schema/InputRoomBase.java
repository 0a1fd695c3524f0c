/*
 * Maps one of two constructor ids to a concrete room input type and lets that object read the rest
 * of its fields.
 */
package com.belvinix.schema;

public abstract class InputRoomBase extends TlObject {
    public static InputRoomBase parse(Serializer serializer, int magic, boolean instance) {
        InputRoomBase object = null;
        switch (magic) {
            case 1299001:
                object = new ReadMarker();
                break;
            case 1299002:
                object = new LogoutRequest();
                break;
        }
        // Unknown ids throw when instance is true; otherwise null is returned and nothing is read.
        if (object == null) {
            if (instance) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.InputRoom", Integer.valueOf(magic)));
            }
            return null;
        }
        object.deserialize(serializer, instance);
        return object;
    }

    public int flags;
}
