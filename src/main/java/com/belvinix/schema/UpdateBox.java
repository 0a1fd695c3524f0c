/*
 * Encodes an Update2 variant as its magic, the peer, then the date, pts and ptsCount ints.
 * deserialize first reads the peer's constructor int to pick its parser, then the three ints.
 */
package com.belvinix.schema;

public class UpdateBox extends Update2 {
    public static int updateMagic = 1040008;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(updateMagic);
        peer.serialize(stream);
        stream.writeInt(date);
        stream.writeInt(pts);
        stream.writeInt(ptsCount);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int constructor = stream.readInt();
        peer = Peer.parse(stream, constructor, exception);
        date = stream.readInt();
        pts = stream.readInt();
        ptsCount = stream.readInt();
    }
}
