/*
 * LangPackString variant that holds only key: serialize writes the magic id and key, and
 * deserialize reads key back after the caller has read the id.
 */
package com.belvinix.schema;

public class ChatTitle extends LangPackString {

    public static int magic = 0x04a32243;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeString(key);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        key = reader.readString();
    }
}
