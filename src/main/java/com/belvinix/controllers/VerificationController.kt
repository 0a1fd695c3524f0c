/*
 * Sends a verification-code request for an email and reason on the main dispatcher without waiting
 * for it. The use case is injected from the Holder on each call.
 */
package com.belvinix.controllers

import com.belvinix.data.interactors.verification.RequestVerificationCode
import com.belvinix.holder.Holder.instance as Holder
import kotlinx.coroutines.launch
import org.koin.core.component.inject

internal object VerificationController : CoroutineRpcClient() {
    fun requestCode(email: String, reason: String) {
        // The delegated local is resolved when the launched coroutine first reads it, not when
        // requestCode is called.
        val useCase by Holder.inject<RequestVerificationCode>()
        launch(mainDispatcher) {
            try {
                useCase.execute(RequestVerificationCode.Params(email, reason))
            } catch (e: Exception) {
                // Failures are ignored.
            }
        }
    }
}
