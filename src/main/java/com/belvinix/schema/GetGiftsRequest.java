/*
 * Request store.getGifts. It writes its magic, then the hash int, then the includeHidden boolean,
 * in that order. The reply is parsed by StoreAllClothes.parse, and the boolean's encoding is left
 * to Serializer.writeBoolean.
 */
package com.belvinix.schema;

public class GetGiftsRequest extends TlObject implements ApiMethod {
    public static int magic = 4300001;
    public int hash;
    public boolean includeHidden;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(this.hash);
        output.writeBoolean(this.includeHidden);
    }

    @Override
    public String methodName() {
        return "store.getGifts";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return StoreAllClothes.parse(input, magic, strict);
    }
}
