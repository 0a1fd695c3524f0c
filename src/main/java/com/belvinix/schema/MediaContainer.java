package com.belvinix.schema;

public class MediaContainer extends Update2 {
   public static int classId = 0xfde82;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(chatId);
        action.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        chatId = stream.readInt();
        // action is parsed through SendMessageAction and is null when the id is unknown and
        // instance is false.
        action = SendMessageAction.parse(stream, stream.readInt(), instance);
    }
}
