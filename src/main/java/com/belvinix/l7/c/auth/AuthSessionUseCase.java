/*
 * Wraps an AuthRepository reference received at construction and declares no methods of its own.
 */
package com.belvinix.l7.c.auth;

import com.belvinix.data.gateways.AuthRepository;

public final class AuthSessionUseCase {

    private final AuthRepository authRepository;

    public AuthSessionUseCase(final AuthRepository authRepository) {
        this.authRepository = authRepository;
    }
}
