/*
 * Encodes an UpdatesDifference variant of two ints, pts then qts, after its magic; deserialize
 * reads them in that order and expects the magic to be consumed already.
 */
package com.belvinix.schema;

public class PairBox extends UpdatesDifference {
    public static int pairMagic = 1350002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(pairMagic);
        stream.writeInt(pts);
        stream.writeInt(qts);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        pts = stream.readInt();
        qts = stream.readInt();
    }
}
