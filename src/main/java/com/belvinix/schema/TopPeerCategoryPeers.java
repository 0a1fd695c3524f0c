/*
 * Groups a top-peer category, a rating and a list of peers, and reads or writes them in that
 * order. parse accepts only its own tag. deserialize then resolves the nested category by its tag,
 * reads rating, and reads a peer vector framed by the vector tag and a count, with each peer
 * resolved by TopPeer.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class TopPeerCategoryPeers extends TlObject {
    public static int constructorId = 1830001;

    public TopPeerCategory category;
    public int rating;
    public ArrayList<TopPeer> peers = new ArrayList<>();

    public static TopPeerCategoryPeers parse(Serializer serializer, int magic, boolean strict) {
        if (constructorId == magic) {
            TopPeerCategoryPeers result = new TopPeerCategoryPeers();
            result.deserialize(serializer, strict);
            return result;
        }

        if (strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.TopPeerCategoryPeers", magic));
        }

        return null;
    }

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        category.serialize(serializer);
        serializer.writeInt(rating);

        serializer.writeInt(ObjectVector.vectorMagic);
        int size = peers.size();
        serializer.writeInt(size);
        for (int i = 0; i < size; ++i) {
            peers.get(i).serialize(serializer);
        }
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        int categoryMagic = serializer.readInt();
        category = TopPeerCategory.parse(serializer, categoryMagic, strict);

        rating = serializer.readInt();

        int vectorMagic = serializer.readInt();
        // A wrong vector tag throws in strict mode; otherwise reading stops with category and
        // rating set and peers left empty.
        if (vectorMagic != ObjectVector.vectorMagic) {
            if (strict) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", vectorMagic));
            }

            return;
        }

        int size = serializer.readInt();

        for (int i = 0; i < size; ++i) {
            int recordMagic = serializer.readInt();

            TopPeer peer = TopPeer.parse(serializer, recordMagic, strict);
            // A null peer ends reading early and keeps the peers already added; the remaining
            // elements stay unread in the stream.
            if (peer == null) {
                return;
            }

            peers.add(peer);
        }
    }
}
