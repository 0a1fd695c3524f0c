/*
 * Entity subtype that writes and reads only offset and length after its magic. The url and other
 * inherited fields are never serialized.
 */
package com.belvinix.schema;

public class MessageEntityUrl extends MessageEntity {
    public static int magic = 1977005;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(this.offset);
        output.writeInt(this.length);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.offset = input.readInt();
        this.length = input.readInt();
    }
}
