/*
 * Builds an argument-free request whose body is just the leading integer. The reply is read as a
 * BoolResult, passing the stream, the constructor value and the exception flag through unchanged,
 * and the result may be null as its annotation allows.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Logout extends TlObject implements ApiMethod {
    @Override
    public void serialize(@NotNull Serializer stream) {
        stream.writeInt(2100002);
    }

    @NotNull
    @Override
    public String methodName() {
        return "auth.logout";
    }

    @Nullable
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        BoolResult result = BoolResult.deserialize(stream, constructor, exception);
        return result;
    }
}
