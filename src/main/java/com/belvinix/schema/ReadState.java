/*
 * Action variant whose payload is the inherited duration int, written after the constructor id and
 * read back alone.
 */
package com.belvinix.schema;

public class ReadState extends MessageAction {
    public static int CONSTRUCTOR_ID = 1777009;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeInt(duration);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        duration = s.readInt();
    }
}
