/*
 * Forwards a Long time value unchanged to the ad settings gateway's setLastUpdated call.
 */
package com.belvinix.l7.c.ad

import com.belvinix.data.gateways.AdSettingsGateway

class SetAdLastTime(private val adSettingsGateway: AdSettingsGateway) {

    suspend fun execute(params: Params) {
        adSettingsGateway.setLastUpdated(params.time)
    }

    data class Params(val time: Long)

}
