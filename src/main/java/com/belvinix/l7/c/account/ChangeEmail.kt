/*
 * Hands the email and code, in that order, to the gateway's submitReport call.
 */
package com.belvinix.l7.c.account

import com.belvinix.data.gateways.ReportGateway

class ChangeEmail(private val accountGateway: ReportGateway) {

    suspend fun execute(params: Params) {
        accountGateway.submitReport(params.email, params.code)
    }

    data class Params(val email: String, val code: String)
}
