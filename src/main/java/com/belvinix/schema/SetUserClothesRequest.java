/*
 * API call that sends a clothes type and a list of clothes ids, then reads a boolean result.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SetUserClothesRequest extends TlObject implements ApiMethod {
    public static int constructorId = 4000007;

    public int clothesType;
    public ArrayList<Long> clothesIds = new ArrayList<>();

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // clothesType comes before the vector, and the ids follow as vector tag, count and one
        // long each, so two ids write tag, 2, id, id.
        serializer.writeInt(clothesType);
        serializer.writeInt(ObjectVector.vectorMagic);

        int size = clothesIds.size();
        serializer.writeInt(size);

        for (int i = 0; i < size; ++i) {
            serializer.writeLong(clothesIds.get(i));
        }
    }

    @Override
    public String methodName() {
        return "store.setUserClothes";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return BoolResult.parse(serializer, magic, strict);
    }
}
