/*
 * Base for featured clothes with flags, a list of items and a list of long ids; its parse picks
 * one of two subclasses by tag and fills the chosen one.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class StoreFeaturedClothes extends TlObject {
    public int flags;
    public ArrayList<ClothesSetCovered> items = new ArrayList<>();
    public ArrayList<Long> ids = new ArrayList<>();

    public static StoreFeaturedClothes parse(Serializer serializer, int magic, boolean strict) {
        StoreFeaturedClothes result = null;

        switch (magic) {
            case 1930001:
                result = new StoreFeaturedClothesWithIds();
                break;
            case 1930002:
                result = new StoreFeaturedClothesSimple();
                break;
        }

        // An unknown tag throws only when strict; in lenient mode parse returns null and leaves
        // the stream just after the tag.
        if (result == null && strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.StoreFeaturedClothes", magic));
        }

        if (result != null) {
            result.deserialize(serializer, strict);
        }

        return result;
    }
}
