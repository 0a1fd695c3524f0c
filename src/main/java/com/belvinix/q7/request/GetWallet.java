/*
 * Builds an argument-free request whose body is a single integer. The reply is decoded by
 * WalletBalance.factory.parse using the same stream, constructor value and exception flag, and the
 * result is marked non-null for callers.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;
import com.belvinix.protocol.dto.WalletBalance;

import org.jetbrains.annotations.NotNull;

public final class GetWallet extends TlObject implements ApiMethod {
    @Override
    public void serialize(@NotNull Serializer stream) {
        stream.writeInt(2991001);
    }

    @NotNull
    @Override
    public String methodName() {
        return "store.getWallet";
    }

    @NotNull
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        return WalletBalance.factory.parse(stream, constructor, exception);
    }
}
