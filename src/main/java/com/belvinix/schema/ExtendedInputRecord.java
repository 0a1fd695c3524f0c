/*
 * Update variant carrying peerId, userId and an action; the action writes its own tag, and
 * deserialize reads that tag inline before passing it to SendMessageAction.parse.
 */
package com.belvinix.schema;

public class ExtendedInputRecord extends Update2 {
    public static int constructorId = 1040003;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        serializer.writeInt(peerId);
        serializer.writeInt(userId);
        action.serialize(serializer);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        peerId = serializer.readInt();
        userId = serializer.readInt();
        action = SendMessageAction.parse(serializer, serializer.readInt(), strict);
    }
}
