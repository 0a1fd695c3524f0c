package com.belvinix.schema;

public class NotifySettings extends ContactEntry {
   public static int classId = 0x12b8f9;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        // The body is userId followed by mutual, and deserialize reads them in this order.
        stream.writeInt(userId);
        stream.writeBoolean(mutual);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        userId = stream.readInt();
        mutual = stream.readBoolean();
    }
}
