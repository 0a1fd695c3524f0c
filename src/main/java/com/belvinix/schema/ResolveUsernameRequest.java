/*
 * API call that sends one username string after the tag and reads the reply through
 * ResolveUsernameResponse.parse, passing it the tag the caller has already read.
 */
package com.belvinix.schema;

public class ResolveUsernameRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2180002;

    public String username;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeString(username);
    }

    @Override
    public String methodName() {
        return "contacts.resolveUsername";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return ResolveUsernameResponse.parse(serializer, magic, strict);
    }
}
