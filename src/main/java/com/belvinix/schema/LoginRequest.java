/*
 * An API call that writes its constructor id and then a single credential string, names itself
 * auth.login and routes the reply to AuthAuthorization.parse for decoding.
 */
package com.belvinix.schema;

public class LoginRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2100003;

    public void serialize(Serializer serializer) {
        serializer.writeInt( constructorId);
        serializer.writeString( credential);
    }

    public String methodName() {
        return "auth.login";
    }

    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
        return AuthAuthorization.parse(serializer, magic, instance);
    }

    public String credential;
}
