/*
 * Passes the given AppConfig unchanged to the gateway's reportUser call and returns nothing.
 */
package com.belvinix.cache.config

import com.belvinix.data.gateways.UserReportGateway
import com.belvinix.model.AppConfig

class SetAppConfigToCache(private val cacheConfigGateway: UserReportGateway) {

    suspend fun execute(params: Params) {
        cacheConfigGateway.reportUser(params.config)
    }

    data class Params(val config: AppConfig)
}
