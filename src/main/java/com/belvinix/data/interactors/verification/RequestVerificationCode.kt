/*
 * Suspends while passing an email and a reason string, unchanged and unchecked, to the password
 * gateway's changePassword call, then returns nothing.
 */
package com.belvinix.data.interactors.verification

import com.belvinix.data.gateways.PasswordGateway

class RequestVerificationCode(
    private val verificationGateway: PasswordGateway
) {

    suspend fun execute(params: Params) {
        verificationGateway.changePassword(
            params.email,
            params.reason
        )
    }

    data class Params(
        val email: String,
        val reason: String)
}
