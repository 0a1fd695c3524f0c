/*
 * Sends a single coin count and reads a BoolResult reply. The body is two integers: the fixed
 * leading one, then the count.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;

public final class RewardCoins extends TlObject implements ApiMethod {
    private final int coins;

    public RewardCoins(int coins) {
        this.coins = coins;
    }

    @Override
    public void serialize(@NotNull Serializer stream) {
        stream.writeInt(2991011);
        // The count is written as a plain int with no range check, so zero or negative values go
        // out unchanged.
        stream.writeInt(this.coins);
    }

    @NotNull
    @Override
    public String methodName() {
        return "store.rewardCoins";
    }

    @NotNull
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        BoolResult result = BoolResult.deserialize(stream, constructor, exception);
        return result;
    }
}
