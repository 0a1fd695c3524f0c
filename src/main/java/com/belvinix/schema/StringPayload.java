/*
 * A message action made of a count field from the parent type followed by one string, read back in
 * the same order it is written.
 */
package com.belvinix.schema;

public class StringPayload extends MessageAction {
    public static int constructorId = 1777012;
    public String text;

    public void serialize(Serializer serializer) {
        serializer.writeInt( constructorId );
        serializer.writeInt(count);
        serializer.writeString(text);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        count = serializer.readInt();
        text = serializer.readString();
    }
}
