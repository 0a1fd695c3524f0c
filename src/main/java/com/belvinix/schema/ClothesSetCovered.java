/*
 * Abstract base for clothes sets with covers, holding the shared fields and a parse factory that
 * maps a constructor id to ClothesSetDetailed or ClothesSetBuilt and then lets that object
 * deserialize the rest.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class ClothesSetCovered extends TlObject {

    public ClothesSet clothes;

    /**
     * covers is the list that ClothesSetBuilt reads and writes, while cover is the single document
     * that ClothesSetDetailed uses.
     */
    public ArrayList<Document> covers;

    public Document cover;

    public ClothesSetCovered() {
        covers = new ArrayList<>();
    }

    public static ClothesSetCovered parse(Serializer reader, int magic, boolean strict) {
        ClothesSetCovered obj = null;
        switch (magic) {
            case 0x001d9a21:
                obj = new ClothesSetDetailed();
                break;
            case 0x001d9a22:
                obj = new ClothesSetBuilt();
                break;

        }
        // On an unknown id, strict mode throws; otherwise null is returned and nothing more is
        // read.
        if (obj == null && strict)
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.ClothesSetCovered", magic));
        if(obj != null)
            obj.deserialize(reader, strict);
        return obj;
    }
}
