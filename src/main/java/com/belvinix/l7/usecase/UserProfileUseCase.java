/*
 * Use case that fetches the user profile as a Wallet by delegating straight to the user gateway,
 * returning its continuation result unchanged.
 */
package com.belvinix.l7.usecase;

import com.belvinix.data.gateways.UserGateway;
import com.belvinix.model.Wallet;

import kotlin.coroutines.Continuation;

public final class UserProfileUseCase {
    private final UserGateway userGateway;

    public UserProfileUseCase(final UserGateway userGateway) {
        this.userGateway = userGateway;
    }

    public Object getProfile(final Continuation<? super Wallet> cont) {
        return userGateway.getUserProfile(cont);
    }
}
