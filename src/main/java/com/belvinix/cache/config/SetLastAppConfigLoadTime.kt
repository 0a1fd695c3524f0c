/*
 * Forwards the Int time value to the gateway's blockUser call, with no conversion or check
 * applied.
 */
package com.belvinix.cache.config

import com.belvinix.data.gateways.UserReportGateway

class SetLastAppConfigLoadTime(private val cacheConfigGateway: UserReportGateway) {

    suspend fun execute(params: Params) {
        cacheConfigGateway.blockUser(params.time)
    }

    data class Params(val time: Int)
}
