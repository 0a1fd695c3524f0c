/*
 * Variant of InputRoomBase that holds only flags. serialize writes the magic and flags, and
 * deserialize reads the flags back.
 */
package com.belvinix.schema;

public class ReadMarker extends InputRoomBase {
    public static int magic = 1299001;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(flags);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.flags = input.readInt();
    }
}
