/*
 * Returns an AppConfig by calling getReportTypes on one of two injected gateways, chosen by a
 * flag.
 */
package com.belvinix.cache.config

import com.belvinix.data.gateways.ReportTypeGateway
import com.belvinix.data.gateways.UserReportGateway
import com.belvinix.model.AppConfig

class GetAppConfig(private val configGateway: ReportTypeGateway, private val cacheConfigGateway: UserReportGateway) {

    suspend fun execute(params: Params): AppConfig {
        // When cache is true only cacheConfigGateway is read; otherwise only configGateway, with
        // no fallback between them.
        return if(params.cache) cacheConfigGateway.getReportTypes()
        else configGateway.getReportTypes()
    }

    data class Params(val cache: Boolean)
}
