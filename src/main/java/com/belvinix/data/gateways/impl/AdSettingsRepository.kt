/*
 * Stores the ad throttle setting and a last-updated time in SharedPreferences, doing every read
 * and write on Dispatchers.IO. getSettings and saveSettings turn Throttle values into integer
 * codes and back, so the two tables must match.
 */
package com.belvinix.data.gateways.impl

import android.content.SharedPreferences
import com.belvinix.data.gateways.AdSettingsGateway
import com.belvinix.model.Throttle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdSettingsRepository(
    private val prefs: SharedPreferences
) : AdSettingsGateway {

    companion object {
        private const val PREFS_STATUS_KEY = "PREFS_STATUS_KEY_v5"
        private const val PREFS_LAST_TIME_KEY = "PREFS_LAST_TIME_KEY_v5"
    }

    override suspend fun getSettings(): Throttle = withContext(Dispatchers.IO) {
        // A missing key reads as -1, and -1 or any unknown code gives Immediate.
        when (prefs.getInt(PREFS_STATUS_KEY, -1)) {
            0 -> Throttle.Never.instance
            1 -> Throttle.Interval(60)
            2 -> Throttle.Interval(300)
            3 -> Throttle.Interval(600)
            100 -> Throttle.Skip(0)
            101 -> Throttle.Skip(1)
            else -> Throttle.Immediate.instance
        }
    }

    override suspend fun saveSettings(settings: Throttle) = withContext(Dispatchers.IO) {
        val intValue = when (settings) {
            is Throttle.Never -> 0
            is Throttle.Interval -> when (settings.interval) {
                // Any other interval is stored as code 1, so it reads back as 60; for example,
                // Interval(120) is saved as 1 and returns as Interval(60).
                60 -> 1
                300 -> 2
                600 -> 3
                else -> 1
            }
            is Throttle.Skip -> if (settings.flags == 1) 101 else 100
            else -> -1
        }
        // apply() updates the in-memory preferences at once and writes to disk later.
        prefs.edit().putInt(PREFS_STATUS_KEY, intValue).apply()
    }

    override suspend fun getLastUpdated(): Long = withContext(Dispatchers.IO) {
        val timestamp = prefs.getLong(PREFS_LAST_TIME_KEY, 0L)
        // Zero or a negative value counts as unset, so the first call stores the current time and
        // returns it.
        if (timestamp > 0) {
            timestamp
        } else {
            val current = System.currentTimeMillis()
            setLastUpdated(current)
            current
        }
    }

    override suspend fun setLastUpdated(timestamp: Long) = withContext(Dispatchers.IO) {
        prefs.edit().putLong(PREFS_LAST_TIME_KEY, timestamp).apply()
    }
}
