/*
 * Turns callback-based network requests into suspend functions for sign-up, email login and
 * logout. Each method builds a request object and switches to the network dispatcher. It then
 * suspends in suspendCoroutine until the NetworkManager callback resumes it, either with the
 * response or with a CodedException built from the error's text and code. register and verifyCode
 * map the AuthAuthorization response into a Session, while logout discards its BoolResult.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.AuthRepository as AuthGateway
import com.belvinix.model.Session
import com.belvinix.schema.AuthAuthorization
import com.belvinix.schema.BoolResult
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.ResultCallback
import com.belvinix.q7.request.LoginByEmail
import com.belvinix.q7.request.Logout
import com.belvinix.q7.request.SignUp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AuthRepository(networkDispatcher: CoroutineDispatcher) :
    BaseNetworkRepository(networkDispatcher), AuthGateway {

    override suspend fun register(
        username: String,
        gender: Int,
        eyes: Int,
        skin: Int,
        age: Int,
        language: String
    ): Session {
        val reg = SignUp(username, eyes, skin, age, gender, language)

        val auth = withContext(networkDispatcher) {
            // Suspends until the callback below resumes the continuation, so the caller sees
            // either the typed response or an exception.
            suspendCoroutine<AuthAuthorization> { continuation ->
                try {
                    // The last argument is 1 here and in verifyCode, but 2 for logout.
                    NetworkManager.getInstance().sendRequestWithRetry(reg, ResultCallback { response, error ->
                        if (error != null) {
                            // Server errors surface to callers as CodedException, keeping both the
                            // message text and the numeric code.
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            // Unchecked cast: a response of any other type throws
                            // ClassCastException here.
                            continuation.resume(response as AuthAuthorization)
                        }
                    }, 1)
                } catch (e: Throwable) {
                    // Covers a throw from getInstance or sendRequestWithRetry itself, so the
                    // coroutine fails instead of staying suspended.
                    continuation.resumeWithException(e)
                }
            }
        }

        // Session takes description, title and info from the authorization, in that order.
        return Session(auth.description, auth.title, auth.info)
    }

    override suspend fun logout() {
        val logout = Logout()
        withContext(networkDispatcher) {
            suspendCoroutine<BoolResult> { continuation ->
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(logout, ResultCallback { response, error ->
                        if (error != null) {
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            // The BoolResult only marks success; its value is not returned to the
                            // caller.
                            continuation.resume(response as BoolResult)
                        }
                    }, 2)
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    override suspend fun verifyCode(email: String, code: String): Session {
        // The email and code go into a LoginByEmail request, and the result is mapped the same way
        // as in register.
        val verify = LoginByEmail(email, code)
        val auth = withContext(networkDispatcher) {
            suspendCoroutine<AuthAuthorization> { continuation ->
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(verify, ResultCallback { response, error ->
                        if (error != null) {
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            continuation.resume(response as AuthAuthorization)
                        }
                    }, 1)
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }

        // Same mapping as register, so sign-up and email login produce Sessions of the same shape.
        return Session(auth.description, auth.title, auth.info)
    }
}
