/*
 * Pairs a peer with a double rating. parse verifies the constructor id and then deserialize reads
 * the body: the peer's own constructor id and fields, then the rating. serialize writes them in
 * that same order.
 */
package com.belvinix.schema;

public class TopPeer extends TlObject {
    public static int constructorId = 1810001;

    public double rating;

    public Peer peer;

    public TopPeer() {
    }

    public static TopPeer parse(Serializer is, int magic, boolean exception) {
        if (constructorId != magic) {
            if (exception) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.TopPeer", magic));
            }

            return null;
        }

        TopPeer result = new TopPeer();
        result.deserialize(is, exception);
        return result;
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(TopPeer.constructorId);
        // peer must be non-null, and its full encoding precedes the rating.
        this.peer.serialize(os);
        os.writeDouble(this.rating);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        // The peer's id, read here, selects the subtype inside Peer.parse.
        this.peer = Peer.parse(is, is.readInt(), exception);
        this.rating = is.readDouble();
    }
}
