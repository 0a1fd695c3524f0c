/*
 * Encodes users.getBlocked as magic, offset and limit. The reply goes to UsersBlocked.parse, which
 * checks its magic and reads both vectors.
 */
package com.belvinix.schema;

public class UsersGetBlockedRequest extends TlObject implements ApiMethod {

    public static int magic = 2130001;

    public int offset;
    public int limit;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(offset);
        stream.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "users.getBlocked";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return UsersBlocked.parse(stream, magic, exception);
    }
}
