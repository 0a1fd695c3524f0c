/*
 * MessageAction variant whose body is two ints, duration then height. serialize and deserialize
 * keep that order and touch no other inherited field.
 */
package com.belvinix.schema;

public class MessageActionVariant10 extends MessageAction {
   public static int classId = 0x1b1d72;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(duration);
        stream.writeInt(height);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        duration = stream.readInt();
        height = stream.readInt();
    }
}
