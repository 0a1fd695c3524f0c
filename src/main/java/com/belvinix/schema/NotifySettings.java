package com.belvinix.schema;

public class NotifySettings extends ContactEntry {
   public static int classId = 0x12b8f9;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        // The body is version followed by a boolean, and deserialize reads them in this order.
        stream.writeInt(version);
        stream.writeBoolean(enabled);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        version = stream.readInt();
        enabled = stream.readBoolean();
    }
}
