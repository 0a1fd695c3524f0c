/*
 * Request store.getUserGifts. It writes its magic, then the target user through that user's own
 * serialize, then the offset int, so user must be set before serializing. The reply is parsed as a
 * StoreClothesList.
 */
package com.belvinix.schema;

public class GetUserGiftsRequest extends TlObject implements ApiMethod {
    public static int magic = 4300005;
    public InputUser user;
    public int offset;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        this.user.serialize(output);
        output.writeInt(this.offset);
    }

    @Override
    public String methodName() {
        return "store.getUserGifts";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return StoreClothesList.parse(input, magic, strict);
    }
}
