/*
 * A request with no parameters, so its body is MAGIC alone; the reply's already-read magic is
 * handed to MessageList.parse to build the result.
 */
package com.belvinix.schema;

public class GetAdminedPublicRoomsRequest extends TlObject implements ApiMethod {
    public static int MAGIC = 2300002;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
    }

    @Override
    public String methodName() {
        return "rooms.getAdminedPublicRooms";
    }

    @Override
    public TlObject parseResponse(Serializer in, int magic, boolean bare) {
        return MessageList.parse(in, magic, bare);
    }
}
