/*
 * Suspending account operations: registration and code verification each yield a Session, while
 * logout completes with Unit.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.Session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AuthRepository {

    Object register(String username, int gender, int eyes, int skin, int age, String language, Continuation<? super Session> cont);

    Object verifyCode(String email, String code, Continuation<? super Session> cont);

    Object logout(Continuation<? super Unit> cont);
}
