/*
 * API request for store.getWishlist. It writes its id, the peer's own serialized form and then
 * hash; the reply is decoded by StoreClothesList.parse.
 */
package com.belvinix.schema;

public class GetWishlistRequest extends TlObject implements ApiMethod {

    public static int constructorId = 4300002;

    public InputUser peer;

    public int hash;

    public GetWishlistRequest() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        // peer must be set before serialize, because a null peer throws NullPointerException here.
        this.peer.serialize(os);
        os.writeInt(this.hash);
    }

    @Override
    public String methodName() {
        return "store.getWishlist";
    }

    @Override
    public TlObject parseResponse(Serializer is, int magic, boolean exception) {
        return StoreClothesList.parse(is, magic, exception);
    }
}
