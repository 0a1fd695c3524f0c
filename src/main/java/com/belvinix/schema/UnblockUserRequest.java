/*
 * Builds the users.unblock call by writing its magic and then the user object's own form, and
 * parses the reply with BoolResult.parse. user must be set first.
 */
package com.belvinix.schema;

public class UnblockUserRequest extends TlObject implements ApiMethod {
    public static int unblockMagic = 2130003;

    public InputUser user;             // InputUser

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(unblockMagic);
        user.serialize(stream);
    }

    @Override
    public String methodName() {
        return "users.unblock";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return BoolResult.parse(stream, magic, exception);
    }
}
