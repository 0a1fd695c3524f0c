/*
 * Featured-clothes variant that writes flags, a vector of covered clothes sets and a vector of
 * long ids, and reads them back in that order.
 */
package com.belvinix.schema;

public class StoreFeaturedClothesWithIds extends StoreFeaturedClothes {

    public static int CONSTRUCTOR_ID = 1930001;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(flags);
        s.writeInt(ObjectVector.vectorMagic);
        int nn = items.size();
        s.writeInt(nn);
        // Items serialize themselves, while ids are raw longs with no per-element constructor id.
        for (int i = 0; i < nn; i++) items.get(i).serialize(s);
        s.writeInt(ObjectVector.vectorMagic);
        nn = ids.size();
        s.writeInt(nn);
        // Example: ids [10, 20] write magic, 2, 10, 20 after the items vector.
        for (int i = 0; i < nn; i++) s.writeLong(ids.get(i));

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        flags = s.readInt();
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            // With the flag off, either magic mismatch returns early, leaving the later lists
            // empty.
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            ClothesSetCovered iv = ClothesSetCovered.parse(s, s.readInt(), exceptionWhenUndefinedObject);
            // A null item returns before the ids vector is read.
            if (iv == null) return;
            items.add(iv);
        }
        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            // Ids are appended to any already present in the list.
            ids.add(s.readLong());
        }

    }

}
