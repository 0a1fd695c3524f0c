package com.belvinix.schema;

public class ChatReadMark extends Peer {

    public static int magic = 0x001b7741;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(maxId);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        // Only maxId follows the constructor id, which the caller has already read.
        maxId = reader.readInt();
    }
}
