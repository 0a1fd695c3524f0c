/*
 * Update2 variant whose body is chatId then a status object. deserialize reads the status's
 * constructor id from the stream and hands it to UserStatus.parse.
 */
package com.belvinix.schema;

public class SingleItemContainer extends Update2 {
   public static int classId = 0xfde81;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(chatId);
        status.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        chatId = stream.readInt();
        status = UserStatus.parse(stream, stream.readInt(), instance);
    }
}
