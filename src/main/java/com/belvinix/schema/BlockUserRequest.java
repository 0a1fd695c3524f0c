/*
 * Request that writes its constructor id followed by the user, names its method, and decodes the
 * reply through BoolResult.
 */
package com.belvinix.schema;

public class BlockUserRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2130002;

    public InputUser user;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // user must be set before serialize; a null user throws NullPointerException here.
        user.serialize(s);

    }

    @Override
    public String methodName() {
        return "users.block";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return BoolResult.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
