/*
 * An API call that writes its constructor id and then a hash int, names itself store.getAllClothes
 * and routes the reply to StoreAllClothes.parse for decoding.
 */
package com.belvinix.schema;

public class GetAllClothesRequest extends TlObject implements ApiMethod {
    public static int constructorId = 4000001;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId); 
        serializer.writeInt(hash);
    }

    public String methodName() {
        return "store.getAllClothes";
    }

    
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
        return StoreAllClothes.parse(serializer, magic, instance);
    }

    public int hash;
}
