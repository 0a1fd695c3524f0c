/*
 * MessageEntity variant carrying chatId, userId and an action string; serialize emits the magic id
 * and then those three fields, and deserialize reads them back in the same order without the id.
 */
package com.belvinix.schema;

public class ChatMemberRemove extends MessageEntity {

    public static int magic = 0x001e2aa9;
    public String action;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(chatId);
        writer.writeInt(userId);
        writer.writeString(action);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        chatId = reader.readInt();
        userId = reader.readInt();
        action = reader.readString();
    }
}
