/*
 * Suspending password change taking old and new values, completing with Unit.
 */
package com.belvinix.data.gateways;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PasswordGateway {

    Object changePassword(String oldPassword, String newPassword, Continuation<? super Unit> cont);
}
