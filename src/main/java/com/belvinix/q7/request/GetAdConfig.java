/*
 * Builds a request with no arguments, so serialize writes only the leading integer. parseResponse
 * hands the stream, its constructor value and the exception flag to UserWallet.companion.parse and
 * returns whatever that yields, which the annotation allows to be null.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;
import com.belvinix.protocol.dto.UserWallet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetAdConfig extends TlObject implements ApiMethod {
    @Override
    public void serialize(@NotNull Serializer stream) {
        stream.writeInt(2810001);
    }

    @NotNull
    @Override
    public String methodName() {
        return "ad.getConfig";
    }

    @Nullable
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        return UserWallet.companion.parse(stream, constructor, exception);
    }
}
