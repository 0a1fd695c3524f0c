/*
 * Reads and writes values in the main preferences from PrefsLocator, with every access on
 * Dispatchers.IO. blockUser and getReportCount write and read a single int under
 * "lastAppConfigLoadTime". reportUser stores six AppConfig fields, and getReportTypes rebuilds an
 * AppConfig from those same keys, using defaults for keys never written.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.data.gateways.UserReportGateway
import com.belvinix.model.AppConfig
import com.belvinix.prefs.PrefsLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheConfigRepository : UserReportGateway{
    override suspend fun blockUser(lastAppConfigLoadTime: Int) {
        withContext(Dispatchers.IO) {
            val editor = PrefsLocator.mainPrefs()
            editor.putInt("lastAppConfigLoadTime", lastAppConfigLoadTime)
            // The put only takes effect in preferences once commit runs.
            editor.commit()
        }
    }

    override suspend fun getReportCount(): Int = withContext(Dispatchers.IO) {
        // Returns 0 until blockUser has stored a value.
        PrefsLocator.mainPrefs().getInt("lastAppConfigLoadTime", 0)
    }

    override suspend fun getReportTypes(): AppConfig = withContext(Dispatchers.IO) {
        val sharedPreferences = PrefsLocator.mainPrefs()
        val reportSpam = sharedPreferences.getBoolean("reportSpamEnabled", false)
        val mobileAttribution =  sharedPreferences.getBoolean("mobileAttributionEnable", false)
        val smartNotifications =  sharedPreferences.getBoolean("SmartNotificationsByDefault", true)
        // Before reportUser has run, the defaults give reportSpam false, mobileAttribution false,
        // smartNotifications true, domain "messenger.example", roomMembersMax 50 and mask 0.
        val domain = sharedPreferences.getString("domain", "messenger.example")
        val roomMembersMax = sharedPreferences.getInt("roomMembersMax", 50)
        val anonymousBanRightsMask = sharedPreferences.getInt("AnonymousBanRightsMask", 0)
        // The first two flags and the two null arguments are never stored, so they come back as
        // false and null whatever config was saved.
        return@withContext AppConfig(
            false, false, reportSpam, mobileAttribution,
            smartNotifications, domain, null, null, roomMembersMax,
            anonymousBanRightsMask)
    }

    override suspend fun reportUser(appConfig: AppConfig) {
        withContext(Dispatchers.IO) {
            val editor = PrefsLocator.mainPrefs()
            // Keys must match getReportTypes exactly, including case, such as
            // "SmartNotificationsByDefault".
            editor.putString("domain", appConfig.domain)
            editor.putInt("roomMembersMax", appConfig.roomMembersMax)
            editor.putBoolean("reportSpamEnabled", appConfig.reportSpam)
            editor.putBoolean("mobileAttributionEnable", appConfig.mobileAttribution)
            editor.putBoolean("SmartNotificationsByDefault", appConfig.smartNotifications)
            editor.putInt("AnonymousBanRightsMask", appConfig.anonymousBanRightsMask)
            // All six puts are committed together in this one call.
            editor.commit()
        }
    }
}
