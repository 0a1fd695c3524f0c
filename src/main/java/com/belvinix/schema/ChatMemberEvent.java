/*
 * MessageEntity variant carrying chatId, userId and a details string; serialize emits the magic id
 * and then those three fields, and deserialize reads them back in the same order without the id.
 */
package com.belvinix.schema;

public class ChatMemberEvent extends MessageEntity {

    public static int magic = 0x001e2aae;
    public String details;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(chatId);
        writer.writeInt(userId);
        writer.writeString(details);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        chatId = reader.readInt();
        userId = reader.readInt();
        details = reader.readString();
    }
}
