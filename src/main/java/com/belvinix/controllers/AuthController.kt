/*
 * Wraps the login, logout and registration use cases. Each method starts a coroutine on
 * mainDispatcher and calls an injected use case. Any exception it throws becomes a false or null
 * callback value instead of propagating. A successful email login installs the returned session in
 * SessionManager. Logout clears network and session state and broadcasts userLoggedOut even when
 * the server call fails or is skipped.
 */
package com.belvinix.controllers

import com.belvinix.NotificationCenter
import com.belvinix.SessionManager
import com.belvinix.model.Session
import com.belvinix.l7.c.auth.Logout
import com.belvinix.l7.c.auth.RegisterUseCase
import com.belvinix.l7.c.auth.VerifyCodeUseCase
import com.belvinix.holder.Holder.instance as Holder
import com.belvinix.schema.NetworkManager
import kotlinx.coroutines.launch
import org.koin.core.component.inject

object AuthController : CoroutineRpcClient() {

    fun loginByEmail(email: String, code: String, callback: (Boolean) -> Unit) {
        val verifyCodeUseCase by Holder.inject<VerifyCodeUseCase>()

        launch(mainDispatcher) {
            val isValidCode = try {
                val session = verifyCodeUseCase.verifyCode(VerifyCodeUseCase.Params(email, code))
                // applyUser sits inside the try, so a failure while applying the session also
                // reports false.
                SessionManager.getInstance().applyUser(session)
                true
            } catch (e: Exception) {
                false
            }

            callback(isValidCode)
        }
    }

    fun logout(callServer: Boolean) {
        val logout by Holder.inject<Logout>()

        launch(mainDispatcher) {
            if (callServer) {
                try {
                    // A failed server logout is ignored so that local cleanup below still happens.
                    logout.execute()
                } catch (e: Exception) {
                    // Nothing to do.
                }
            }

            // Local state is reset only after the optional server call has finished, whatever its
            // outcome.
            NetworkManager.getInstance().reset()
            SessionManager.getInstance().reset()

            val notificationCenter = NotificationCenter.getInstance()
            notificationCenter.postNotification(NotificationCenter.userLoggedOut)
        }
    }

    fun registration(
        username: String,
        gender: Int,
        eyes: Int,
        skin: Int,
        age: Int,
        language: String,
        callback: (Session?) -> Unit
    ) {
        val registerUseCase by Holder.inject<RegisterUseCase>()

        launch(mainDispatcher) {
            val session = try {
                registerUseCase.register(RegisterUseCase.Params(username, gender, eyes, skin, age, language))
            } catch (e: Exception) {
                // A null session tells the callback that registration failed; unlike loginByEmail,
                // the result is not applied to SessionManager here.
                null
            }

            callback(session)
        }
    }
}
