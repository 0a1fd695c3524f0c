/*
 * API call that sends a list of clothes ids and reads a boolean result.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class ReadClothesSetRequest extends TlObject implements ApiMethod {
    public static int constructorId = 4000009;

    public ArrayList<Long> clothesIds = new ArrayList<>();

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // The list is framed as vector tag, then count, then each id as a long; an empty list
        // writes just the tag and a zero count.
        serializer.writeInt(ObjectVector.vectorMagic);
        int size = clothesIds.size();
        serializer.writeInt(size);

        for (int i = 0; i < size; ++i) {
            serializer.writeLong(clothesIds.get(i));
        }
    }

    @Override
    public String methodName() {
        return "store.readClothesSet";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return BoolResult.parse(serializer, magic, strict);
    }
}
