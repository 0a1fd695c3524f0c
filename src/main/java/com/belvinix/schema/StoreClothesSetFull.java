/*
 * Clothes set variant whose body is an info object, a vector of clothes and a trailing version
 * int, serialized and parsed in that order.
 */
package com.belvinix.schema;

public class StoreClothesSetFull extends StoreClothesSet {

    public static int CONSTRUCTOR_ID = 1960003;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        info.serialize(s);
        s.writeInt(ObjectVector.vectorMagic);
        int nn = clothes.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) clothes.get(i).serialize(s);
        // version follows the vector, so the reader must consume every clothes element before
        // reaching it.
        s.writeInt(version);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        info = ClothesSet.fromReader(s, s.readInt(), exceptionWhenUndefinedObject);
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            // With the flag off, a wrong magic returns before version is read, so version keeps
            // its prior value.
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            Clothes iv = Clothes.fromReader(s, s.readInt(), exceptionWhenUndefinedObject);
            // A null element also returns early and skips version.
            if (iv == null) return;
            clothes.add(iv);
        }
        version = s.readInt();

    }

}
