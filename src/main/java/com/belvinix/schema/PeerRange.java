package com.belvinix.schema;

public class PeerRange extends Update2 {
    public static int constructorId = 1040009;

    /**
     * peer writes its own constructor id first, then count, pts and ptsCount follow in the order
     * deserialize reads them.
     */
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        peer.serialize(serializer);
        serializer.writeInt(count);
        serializer.writeInt(pts);
        serializer.writeInt(ptsCount);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        // The peer's constructor id selects which subtype reads the rest.
        int magic = serializer.readInt();
        peer = Peer.parse(serializer, magic, instance);
        count = serializer.readInt();
        pts = serializer.readInt();
        ptsCount = serializer.readInt();
    }
}
