/*
 * Search payload whose flags word gates two optional fields: bit 4 adds secondPeer after peer, and
 * bit 8 adds limit at the end. Between them come query, a vector of DocumentAttribute items and
 * offset, in the same order on write and on read.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SearchRequest extends ChatFullBase {
    public static int CONSTRUCTOR_ID = 1291004;
    public InputFile peer;
    public InputFile secondPeer;
    public String query;
    public String offset;
    public ArrayList<DocumentAttribute> items = new ArrayList<>();
    public int limit;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        // No boolean sets these bits, so the caller must put 4 or 8 in flags to include secondPeer
        // or limit; e.g. flags 12 writes both.
        s.writeInt(flags);
        peer.serialize(s);
        if ((flags & 4) != 0) { //flags
            secondPeer.serialize(s);
        }
        s.writeString(query);

        s.writeInt(ObjectVector.vectorMagic);
        int itemsCount = items.size();
        s.writeInt(itemsCount);
        for (int i = 0; i < itemsCount; i++) {
            items.get(i).serialize(s);
        }

        s.writeString(offset);

        if ((flags & 8) != 0) { //flags
            s.writeInt(limit);
        }
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        flags = s.readInt();
        int peerTypeId = s.readInt();
        peer = InputFile.parse(s, peerTypeId, instance);

        // When bit 4 is clear, secondPeer is not read and keeps its previous value; limit behaves
        // the same way for bit 8.
        if ((flags & 4) != 0) { //flags
            int secondPeerTypeId = s.readInt();
            secondPeer = InputFile.parse(s, secondPeerTypeId, instance);
        }
        query = s.readString();
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            // Returning here leaves items empty of new entries and offset and limit unread.
            return;
        }
        int count0 = s.readInt();
        for (int i0 = 0; i0 < count0; i0++) {
            DocumentAttribute itemsMessage;
            int itemsMessageTypeId = s.readInt();
            itemsMessage = DocumentAttribute.read(s, itemsMessageTypeId, instance);
            // A null item stops the read before offset and limit. Items added earlier stay in the
            // list.
            if (itemsMessage == null) {
                return;
            }
            items.add(itemsMessage);
        }

        offset = s.readString();
        if ((flags & 8) != 0) { //flags
            limit = s.readInt();
        }
    }
}
