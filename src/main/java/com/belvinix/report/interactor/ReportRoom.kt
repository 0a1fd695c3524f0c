/*
 * Passes an Int id and a ReportReason unchanged to the report gateway's flagChat, suspending until
 * it returns; gateway errors reach the caller.
 */
package com.belvinix.report.interactor

import com.belvinix.data.gateways.ReportActionGateway
import com.belvinix.model.ReportReason

class ReportRoom(
    private val reportGateway: ReportActionGateway
) {

    suspend fun execute(params: Params) {
        reportGateway.flagChat(
            params.id,
            params.reason
        )
    }

    data class Params(
        val id: Int,
        val reason: ReportReason)
}
