/*
 * MessageEntity variant that writes its magic id followed by chatId and userId; deserialize reads
 * the same two ints in the same order, because the caller has already read the id.
 */
package com.belvinix.schema;

public class ChatMemberCount extends MessageEntity {

    public static int magic = 0x001e2aab;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(chatId);
        writer.writeInt(userId);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        chatId = reader.readInt();
        userId = reader.readInt();
    }
}
