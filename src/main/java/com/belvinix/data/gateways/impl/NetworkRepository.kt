/*
 * Sends an email and code as a ChangeEmailByCode request through the inherited apiCall. The
 * BoolResult it returns is dropped, so submitReport gives back nothing.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.data.gateways.ReportGateway
import com.belvinix.schema.BoolResult
import com.belvinix.q7.request.ChangeEmailByCode
import kotlinx.coroutines.CoroutineDispatcher

class NetworkRepository(
    networkDispatcher: CoroutineDispatcher
) : BaseNetworkRepository(networkDispatcher), ReportGateway {

    override suspend fun submitReport(email: String, code: String) {
        apiCall<BoolResult>(
            ChangeEmailByCode(email, code)
        )
    }
}
