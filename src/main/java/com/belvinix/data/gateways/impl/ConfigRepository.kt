/*
 * Fetches the server configuration and turns it into an AppConfig. getReportTypes sends a
 * GetConfigRequest on the network dispatcher and suspends until the send callback resumes it with
 * a Config or an exception. It then stores the reply's age groups in Session, strips the primary
 * text down to a bare host, and returns the chosen reply fields.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.AgeUtils
import com.belvinix.Session
import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.ReportTypeGateway
import com.belvinix.model.AppConfig
import com.belvinix.schema.Config
import com.belvinix.schema.GetConfigRequest
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.ResultCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class ConfigRepository(
    networkDispatcher: CoroutineDispatcher,
) : BaseNetworkRepository(networkDispatcher), ReportTypeGateway {
    override suspend fun getReportTypes(): AppConfig {
        val getConfig = GetConfigRequest()
        // networkDispatcher resolves to the inherited member, since the constructor parameter is
        // not a property; the request is sent and awaited on it, and the rest of the method
        // continues in the caller's context.
        val config = withContext(networkDispatcher) {
            suspendCoroutine<Config> { continuation ->
                val disableRetry = false
                // With both of these false, the local flags below come out as 0x1.
                val forceToPrimaryDc = false
                // request flags: 0x1 unless disableRetry, 0x2 when forceToPrimaryDc
                var flags = if (!disableRetry) 0x1 else 0
                if (forceToPrimaryDc) flags = flags or 0x2
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(getConfig, ResultCallback { response, error ->
                        if (error != null) {
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            continuation.resume(response as Config)
                        }
                    }, flags)
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
        // The age groups of the reply are the options the room screens read: the room ages screen
        // as config.ages, the create-room screen as settings.languages.
        Session.getInstance().config.ages = config.ages ?: ""
        Session.getInstance().settings.languages = ArrayList(AgeUtils.parseAges(config.ages))
        var domain = config.primaryText.removeSuffix("/")
        // remove protocol://
        if (domain.startsWith("https://")) {
            domain = domain.substring("https://".length)
        } else if (domain.startsWith("http://")) {
            domain = domain.substring("http://".length)
        }
        // The arguments are positional, so their order must match the AppConfig constructor;
        // flagBit4 comes before flagBit2 here.
        return AppConfig(
            config.flagBit1,
            config.flagBit4,
            config.flagBit2,
            config.flagBit8,
            config.flagBit64,
            domain,
            config.optionalText,
            config.optionalLabel,
            config.limit,
            config.optionalCount,
        )
    }
}
