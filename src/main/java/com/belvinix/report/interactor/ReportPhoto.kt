/*
 * Forwards a Long id, its accessHash and a ReportReason unchanged to the report gateway's
 * reportChatMessage, suspending until it returns; no errors are caught here.
 */
package com.belvinix.report.interactor

import com.belvinix.data.gateways.ReportActionGateway
import com.belvinix.model.ReportReason

class ReportPhoto(
    private val reportGateway: ReportActionGateway
) {

    suspend fun execute(params: Params) {
        reportGateway.reportChatMessage(
            params.id,
            params.accessHash,
            params.reason
        )
    }

    data class Params(
        val id: Long,
        val accessHash: Long,
        val reason: ReportReason)
}
