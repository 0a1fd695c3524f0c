/*
 * Request carrying one flags word written right after the constructor id; the reply is parsed by
 * StoreFeaturedClothes.parse. No bit of flags is set or checked here.
 */
package com.belvinix.schema;

public class GetFeaturedClothesRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4000003;

    public int flags;

    public GetFeaturedClothesRequest() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(flags);
    }

    @Override
    public String methodName() {
        return "store.getFeaturedClothes";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int constructor, boolean exception) {
        return StoreFeaturedClothes.parse(stream, constructor, exception);
    }
}
