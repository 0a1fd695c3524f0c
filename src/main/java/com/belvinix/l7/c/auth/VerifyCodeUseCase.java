/*
 * Verification use case that passes an email and code from its Params to the auth repository and
 * returns that call's continuation result, yielding a Session. Params is an immutable value pair
 * with null-safe equals and hashCode.
 */
package com.belvinix.l7.c.auth;

import com.belvinix.data.gateways.AuthRepository;
import com.belvinix.model.Session;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class VerifyCodeUseCase {

    private final AuthRepository authRepository;

    public VerifyCodeUseCase(final AuthRepository authRepository) {
        this.authRepository = authRepository;
    }

    public Object verifyCode(final Params params, final Continuation<? super Session> cont) {
        final String email = params.getEmail();
        final String code = params.getCode();

        return authRepository.verifyCode(email, code, cont);
    }

    public static final class Params {

        private final String email;
        private final String code;

        public Params(final String email, final String code) {
            this.email = email;
            this.code = code;
        }

        public final String getCode() {
            return code;
        }

        public final String getEmail() {
            return email;
        }

        @Override
        public boolean equals(final Object other) {
            // The same instance returns true, and a non-Params or null argument returns false;
            // otherwise both strings must match, with two nulls counting as equal.
            if (this != other) {
                if (other instanceof Params) {
                    final Params params = (Params) other;

                    if (!Intrinsics.areEqual(this.email, params.email) || !Intrinsics.areEqual(this.code, params.code)) {
                        return false;
                    }

                    return true;
                }

                return false;
            }

            return true;
        }

        /**
         * The hash is 31 times the email hash plus the code hash, with nulls counting as 0; for
         * example, a null email and a null code give 0.
         */
        public int hashCode() {
            final String email = this.email;
            int result = email != null ? email.hashCode() : 0;
            result *= 31;

            final String code = this.code;
            result += code != null ? code.hashCode() : 0;

            return result;
        }

        public String toString() {
            return "Params(email=" + email + ", code=" + code + ")";
        }
    }
}
