/*
 * PhotoSize variant written as the magic id, a type string, a nested location, width, height and
 * raw bytes.
 */
package com.belvinix.schema;

public class MessageEntityLink extends PhotoSize {

    public static int magic = 0x001d7313;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeString(type);
        location.serialize(writer);
        writer.writeInt(width);
        writer.writeInt(height);
        writer.writeBytes(bytes);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        type = reader.readString();
        // The location wrote its own id, which is read here to let FileLocationBase.parse pick its
        // subtype.
        location = FileLocationBase.parse(reader, reader.readInt(), strict);
        width = reader.readInt();
        height = reader.readInt();
        bytes = reader.readBytes();
    }
}
