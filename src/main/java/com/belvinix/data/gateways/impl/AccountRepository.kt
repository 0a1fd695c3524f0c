/*
 * Sends a verification-code request through the shared network manager and suspends until its
 * callback answers. The work runs on the injected network dispatcher. A callback error is turned
 * into a CodedException. A failure thrown while sending is passed to the same continuation, so the
 * caller sees both kinds as one thrown exception.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.PasswordGateway
import com.belvinix.schema.BoolResult as Bool
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.ResultCallback
import com.belvinix.q7.request.RequestVerificationCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AccountRepository(networkDispatcher: CoroutineDispatcher)  : BaseNetworkRepository(networkDispatcher), PasswordGateway {

    /**
     * Sends a RequestVerificationCode built from both arguments with request flag 1. The Bool
     * response only signals success and is discarded, so the function returns Unit once the
     * callback fires.
     */
    override suspend fun changePassword(phone: String?, activitySyncHash: String?)  {
        withContext(networkDispatcher) {
            suspendCoroutine<Bool> { cont ->
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        RequestVerificationCode(
                            phone,
                            activitySyncHash
                        ),
                        ResultCallback { response, error ->
                            if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                            else cont.resume(response as Bool)
                        }, 1 // request flags: 1
                    )
                } catch (e: Throwable) {
                    // Resumes with the synchronous failure so the suspended coroutine is not left
                    // waiting for a callback.
                    cont.resumeWithException(e)
                }
            }
        }
    }
}
