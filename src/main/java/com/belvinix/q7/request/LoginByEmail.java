/*
 * Sends an email and a code and decodes the reply with AuthAuthorization.parse. The body is the
 * leading integer followed by the two strings, with nothing computed or stored beyond the
 * constructor's arguments.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginByEmail extends TlObject implements ApiMethod {
    private final String code;
    private final String email;

    public LoginByEmail(String email, String code) {
        super();
        this.email = email;
        this.code = code;
    }

    @Override
    public void serialize(@NotNull Serializer stream) {
        // The write order is email then code, the same order the constructor takes them. The field
        // declarations list code first, which has no effect on the wire.
        stream.writeInt(2100005);
        stream.writeString(this.email);
        stream.writeString(this.code);
    }

    @NotNull
    @Override
    public String methodName() {
        return "auth.loginByEmail";
    }

    @Nullable
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        AuthAuthorization result = AuthAuthorization.parse(stream, constructor, exception);
        return result;
    }
}
