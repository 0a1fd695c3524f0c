/*
 * Use case whose getUserCount forwards to the gateway's getUserId and returns that Integer result
 * through the continuation unchanged.
 */
package com.belvinix.l7.usecase;

import com.belvinix.data.gateways.UserGateway;

import kotlin.coroutines.Continuation;

public final class UserCountUseCase {
    private final UserGateway userGateway;

    public UserCountUseCase(final UserGateway userGateway) {
        this.userGateway = userGateway;
    }

    public Object getUserCount(Continuation<? super Integer> cont) {
        return userGateway.getUserId(cont);
    }
}
