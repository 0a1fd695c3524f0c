/*
 * Encodes the users.getFull call as its magic followed by the int userId. The reply is handed to
 * UserFull.parse with the caller's magic and exception flag.
 */
package com.belvinix.schema;

public class UsersGetFullRequest extends TlObject implements ApiMethod {

    public static int magic = 2110001;

    public int userId;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(userId);
    }

    @Override
    public String methodName() {
        return "users.getFull";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return UserFull.parse(stream, magic, exception);
    }
}
