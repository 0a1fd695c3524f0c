/*
 * Forwards a Long id, its accessHash and a ReportReason unchanged to the report gateway's
 * reportMessage, suspending until that call returns.
 */
package com.belvinix.report.interactor

import com.belvinix.data.gateways.ReportActionGateway
import com.belvinix.model.ReportReason

class ReportDocument(
    private val reportGateway: ReportActionGateway
) {

    suspend fun execute(params: Params) {
        reportGateway.reportMessage(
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
