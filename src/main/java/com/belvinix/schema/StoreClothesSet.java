/*
 * Base type with a single variant. parse builds a StoreClothesSetFull when the magic equals its
 * CONSTRUCTOR_ID and lets it read its own body. clothes and tags start as empty lists.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class StoreClothesSet extends TlObject {

    public ClothesSet info;
    public ArrayList<Clothes> clothes;
    public ArrayList<Document> tags;
    public int version;

    public StoreClothesSet() {
        this.clothes = new ArrayList<>();
        this.tags = new ArrayList<>();
    }

    public static StoreClothesSet parse(Serializer is, int magic, boolean exception) {
        StoreClothesSet ret = magic != StoreClothesSetFull.CONSTRUCTOR_ID ? null : new StoreClothesSetFull();

        // Any other magic throws when exception is true; otherwise null is returned and nothing is
        // read.
        if (ret == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.StoreClothesSet", magic));
        } else {
            if (ret != null) {
                ret.deserialize(is, exception);
            }

            return ret;
        }
    }
}
