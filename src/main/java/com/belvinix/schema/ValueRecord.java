/*
 * Input user variant whose only payload is userId, written after the tag and read back alone,
 * since the caller consumes the tag.
 */
package com.belvinix.schema;

public class ValueRecord extends InputUser {
    public static int constructorId = 1280003;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(userId);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        userId = serializer.readInt();
    }
}
