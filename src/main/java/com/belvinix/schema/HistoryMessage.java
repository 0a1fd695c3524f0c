/*
 * Reads and writes a peer and its notify settings in that order. Each nested object's type id
 * comes from the stream before it is parsed.
 */
package com.belvinix.schema;

public class HistoryMessage extends Update2 {

    public static int TYPE_ID = 1040010;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        peer = Peer.parse(bufIn, bufIn.readInt(), exactTypeId);
        notifySettings = PeerNotifySettings.parse(bufIn, bufIn.readInt(), exactTypeId);
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        peer.serialize(bufOut);
        notifySettings.serialize(bufOut);
    }
}
