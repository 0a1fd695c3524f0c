/*
 * An API call named store.getClothesSet that writes 4000002 and then the nested setSelector. Its
 * reply is read by StoreClothesSet.parse.
 */
package com.belvinix.schema;

public class GetClothesSetRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4000002;

    public TimeRange setSelector;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        // setSelector must be non-null here, or writing fails.
        setSelector.serialize(stream);
    }

    @Override
    public String methodName() {
        return "store.getClothesSet";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean strict) {
        return StoreClothesSet.parse(stream, magic, strict);
    }
}
