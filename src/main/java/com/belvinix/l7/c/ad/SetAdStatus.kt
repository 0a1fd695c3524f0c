/*
 * Saves the given Throttle value through the ad settings gateway's saveSettings call, without
 * inspecting it first.
 */
package com.belvinix.l7.c.ad

import com.belvinix.data.gateways.AdSettingsGateway
import com.belvinix.model.Throttle

class SetAdStatus(private val adSettingsGateway: AdSettingsGateway) {

    suspend fun execute(params: Params) {
        adSettingsGateway.saveSettings(params.status)
    }

    data class Params(val status: Throttle)

}
