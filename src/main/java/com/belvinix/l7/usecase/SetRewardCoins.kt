/*
 * Forwards the requested coin count to the user gateway in one suspend call, with no local state.
 */
package com.belvinix.l7.usecase

import com.belvinix.data.gateways.UserGateway

class SetRewardCoins(private val userGateway: UserGateway) {

    data class Params(val coins: Int)

    suspend fun execute(params: Params) {
        userGateway.deleteUser(params.coins)
    }
}
