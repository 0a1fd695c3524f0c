/*
 * Registration use case that unpacks a Params value and passes its six fields to the auth
 * repository's register call, returning the repository's continuation result directly. Params is
 * an immutable value class with value-based equals, hashCode and toString over all six fields, so
 * two requests built from the same inputs compare equal.
 */
package com.belvinix.l7.c.auth;

import com.belvinix.data.gateways.AuthRepository;
import com.belvinix.model.Session;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class RegisterUseCase {

    private final AuthRepository authRepository;

    public RegisterUseCase(final AuthRepository authRepository) {
        this.authRepository = authRepository;
    }

    /**
     * Argument order matches the repository and the Params constructor, with eyes before skin, not
     * the order the Params fields are declared in.
     */
    public Object register(final Params params, final Continuation<? super Session> cont) {
        final String username = params.getUsername();
        final int gender = params.getGender();
        final int eyes = params.getEyes();
        final int skin = params.getSkin();
        final int age = params.getAge();
        final String lang = params.getLanguage();

        return authRepository.register(username, gender, eyes, skin, age, lang, cont);
    }

    public static final class Params {

        private final String username;
        private final int gender;
        private final int skin;
        private final int eyes;
        private final int age;
        private final String language;

        /**
         * Constructor order is username, gender, eyes, skin, age, language; swapping eyes and skin
         * at a call site would compile and pass the wrong values, since both are ints.
         */
        public Params(final String username, final int gender,
                      final int eyes, final int skin, final int age, final String lang) {
            this.username = username;
            this.gender = gender;
            this.eyes = eyes;
            this.skin = skin;
            this.age = age;
            this.language = lang;
        }

        public final int getAge() {
            return this.age;
        }

        public final int getEyes() {
            return this.eyes;
        }

        public final int getGender() {
            return this.gender;
        }

        public final String getLanguage() {
            return this.language;
        }

        public final int getSkin() {
            return this.skin;
        }

        @Override
        public boolean equals(final Object other) {
            // Identity short-circuits to true; a non-Params argument, including null, returns
            // false.
            if (this != other) {
                if (other instanceof Params) {
                    final Params params = (Params) other;

                    // Strings are compared with Intrinsics.areEqual, which treats two nulls as
                    // equal; the int fields are then checked one by one.
                    if (!Intrinsics.areEqual(this.username, params.username)) {
                        return false;
                    } else if (this.gender != params.gender) {
                        return false;
                    } else if (this.eyes != params.eyes) {
                        return false;
                    } else if (this.skin != params.skin) {
                        return false;
                    } else if (this.age != params.age) {
                        return false;
                    } else if (!Intrinsics.areEqual(this.language, params.language)) {
                        return false;
                    }

                    return true;
                }

                return false;
            }

            return true;
        }

        public final String getUsername() {
            return this.username;
        }

        /**
         * Uses a 31-multiplier hash over the fields in equals order, with a null string
         * contributing 0 and overflow wrapping silently. For example, with a null username, gender
         * 1, the other ints 0 and a null language, the steps give 31, 961, 29791, 923521, and the
         * result is 923521.
         */
        public int hashCode() {
            final String username = this.username;
            int result = username != null ? username.hashCode() : 0;
            result = (result * 31 + this.gender) * 31;

            result = (result + this.eyes) * 31;
            result = (result + this.skin) * 31;
            result = (result + this.age) * 31;

            final String lang = this.language;
            result += lang != null ? lang.hashCode() : 0;

            return result;
        }

        /**
         * Prints every field by name, with a null string shown as "null".
         */
        public String toString() {
            return "Params(username=" + this.username + ", gender=" + this.gender +
                    ", eyes=" + this.eyes + ", skin=" + this.skin + ", age=" + this.age + ", language=" + language + ")";
        }
    }
}
