/*
 * Request named store.getBoughtClothes that sends its constructor id and one user id, and hands
 * its reply to StoreClothesList.parse with the type id passed in.
 */
package com.belvinix.schema;

public class BoughtClothesRequest extends TlObject implements ApiMethod {
    public static int CONSTRUCTOR_ID = 4000006;

    public int userId;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeInt(userId);
    }

    @Override
    public String methodName() {
        return "store.getBoughtClothes";
    }

    @Override
    public TlObject parseResponse(Serializer s, int magic, boolean instance) {
        return StoreClothesList.parse(s, magic, instance);
    }
}
