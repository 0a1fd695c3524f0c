/*
 * Builds a request that carries an email address and a code and reads the reply as a BoolResult.
 * Callers construct it and call serialize to write the body, then use methodName and parseResponse
 * to route and decode the answer.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeEmailByCode extends TlObject implements ApiMethod {
    private final String code;
    private final String email;

    public ChangeEmailByCode(String email, String code) {
        super();
        this.email = email;
        this.code = code;
    }

    @Override
    public void serialize(@NotNull Serializer stream) {
        // The leading integer comes first, then email before code. The constructor also takes
        // email first, but only this write order matters on the wire.
        stream.writeInt(2000031);
        stream.writeString(this.email);
        stream.writeString(this.code);
    }

    @NotNull
    @Override
    public String methodName() {
        return "account.changeEmailByCode";
    }

    @Nullable
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        BoolResult result = BoolResult.deserialize(stream, constructor, exception);
        return result;
    }
}
