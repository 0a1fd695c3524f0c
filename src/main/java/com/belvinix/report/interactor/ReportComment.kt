/*
 * Passes an Int id and a ReportReason unchanged to the report gateway's flagUser, suspending until
 * it returns; nothing is caught here.
 */
package com.belvinix.report.interactor

import com.belvinix.data.gateways.ReportActionGateway
import com.belvinix.model.ReportReason

class ReportComment(
    private val reportGateway: ReportActionGateway
) {

    suspend fun execute(params: Params) {
        reportGateway.flagUser(
            params.id,
            params.reason
        )
    }

    data class Params(
        val id: Int,
        val reason: ReportReason)
}
