/*
 * Fetches the ad configuration through the inherited apiCall helper and copies the response's
 * enabled flag and tags into a new AdConfig, using the dispatcher given to BaseNetworkRepository.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.data.gateways.AdConfigGateway
import com.belvinix.model.AdConfig
import com.belvinix.q7.request.GetAdConfig
import com.belvinix.protocol.dto.UserWallet
import kotlinx.coroutines.CoroutineDispatcher

class AdConfigRepository(
    networkDispatcher: CoroutineDispatcher
) : BaseNetworkRepository(networkDispatcher), AdConfigGateway {

    override suspend fun getAdConfig(): AdConfig {
        val response = apiCall<UserWallet>(GetAdConfig())
        
        return AdConfig(
            response.enabled,
            response.tags
        )
    }
}
