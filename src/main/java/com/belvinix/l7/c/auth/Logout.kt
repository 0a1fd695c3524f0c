/*
 * Takes no parameters and delegates directly to the repository's logout call.
 */
package com.belvinix.l7.c.auth

import com.belvinix.data.gateways.AuthRepository

class Logout(private val authGateway: AuthRepository) {

    suspend fun execute() {
        authGateway.logout()
    }
}
