/*
 * Bridges NetworkManager's callback API into suspend code: apiCall suspends the calling coroutine
 * until sendRequestWithRetry answers, then returns the response typed as the caller asks, or
 * throws.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.l7.error.CodedException
import com.belvinix.schema.ApiMethod
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.ResultCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Base of the repositories that talk to the server: requests run on networkDispatcher, and an
 * error reply is thrown as a CodedException with the server's text and code.
 */
abstract class BaseNetworkRepository(protected val networkDispatcher: CoroutineDispatcher) : BaseRepository() {

    @Suppress("UNCHECKED_CAST")
    protected suspend fun <T> apiCall(request: ApiMethod): T = withContext(networkDispatcher) {
        suspendCoroutine<T> { cont ->
            try {
                // Each outcome resumes the coroutine, and a throw from sendRequestWithRetry itself
                // is passed on by the catch below. The response is cast to the erased T, so a
                // wrong type fails only where the caller uses the value.
                NetworkManager.getInstance().sendRequestWithRetry(request, ResultCallback { response, error ->
                    if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                    else cont.resume(response as T)
                }, 0)
            } catch (e: Throwable) {
                cont.resumeWithException(e)
            }
        }
    }
}
