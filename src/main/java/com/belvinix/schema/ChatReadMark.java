package com.belvinix.schema;

public class ChatReadMark extends Peer {

    public static int magic = 0x001b7741;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(peerId);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        // Only peerId follows the constructor id, which the caller has already read.
        peerId = reader.readInt();
    }
}
