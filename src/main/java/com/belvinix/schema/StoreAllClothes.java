/*
 * Base type whose parse builds IdsBundle for magic 1950001 or EmptyBundle for 1950002 and lets
 * that subtype read its body. items and itemIds start as empty lists.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class StoreAllClothes extends TlObject {

    public int flags;
    public ArrayList<ClothesSet> items = new ArrayList<>();
    public ArrayList<Long> itemIds;

    public StoreAllClothes() {
        new ArrayList<>();
        itemIds = new ArrayList<>();
    }

    public static StoreAllClothes parse(Serializer is, int magic, boolean exception) {
        StoreAllClothes ret = null;
        switch (magic) {
            case 1950001:
                ret = new IdsBundle();
                break;
            case 1950002:
                ret = new EmptyBundle();
        }

        // An unknown magic throws only when exception is true; otherwise null is returned without
        // reading.
        if (ret == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.StoreAllClothes", magic));
        } else {
            if (ret != null) {
                ret.deserialize(is, exception);
            }

            return ret;
        }
    }
}
