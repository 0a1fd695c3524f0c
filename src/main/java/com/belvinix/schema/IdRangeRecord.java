/*
 * Message entity variant laid out as tag, fromId, toId; deserialize reads the two ints back in
 * that order without the tag.
 */
package com.belvinix.schema;

public class IdRangeRecord extends MessageEntity {
    public static int constructorId = 1977002;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(fromId);
        serializer.writeInt(toId);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        fromId = serializer.readInt();
        toId = serializer.readInt();
    }
}
