/*
 * Base for a clothes list with flags and items, plus a parse that accepts a single known tag.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class StoreClothesList extends TlObject {
    public int flags;
    public ArrayList<Clothes> items = new ArrayList<>();

    public static StoreClothesList parse(Serializer serializer, int magic, boolean strict) {
        StoreClothesList result = null;

        switch (magic) {
            case 1990002:
                result = new ItemListMessage();
                break;
        }

        // Any other tag throws in strict mode; otherwise null comes back and nothing past the tag
        // is read.
        if (result == null && strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.StoreListClothes", magic));
        }

        if (result != null) {
            result.deserialize(serializer, strict);
        }

        return result;
    }
}
