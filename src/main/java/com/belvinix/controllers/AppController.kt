/*
 * Holds the app's remote configuration in a process-wide singleton and offers accessors that fall
 * back to fixed defaults while no config is present. On creation it launches a coroutine that
 * loads the config with Params(true) and reads the stored keep-media choice, and it also starts
 * loadAppConfig, which uses Params(false). loadAppConfig stores the result, caches it with its
 * load time and posts appConfigLoaded; refreshConfigIfStale restarts it once that time is an hour
 * old. The keep-media choice is kept in memory, persisted to main prefs, and used by
 * checkKeepMedia to prune old media files at most hourly.
 */
package com.belvinix.controllers

import com.belvinix.BitmapUtils
import com.belvinix.BuildFlags
import com.belvinix.LocaleController
import com.belvinix.NotificationCenter
import com.belvinix.Session
import com.belvinix.Utilities
import com.belvinix.avatar.chat.R
import com.belvinix.model.AnonymousPermissions
import com.belvinix.model.AppConfig
import com.belvinix.cache.config.CacheConfigReader
import com.belvinix.cache.config.GetAppConfig
import com.belvinix.cache.config.SetAppConfigToCache
import com.belvinix.cache.config.SetLastAppConfigLoadTime
import com.belvinix.logging.FileLog
import com.belvinix.prefs.PrefsLocator
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import kotlin.math.abs

object AppController : CoroutineRpcClient() {

	private var appConfig: AppConfig? = null
	/**
	 * True only while a loadAppConfig run is in flight, which blocks overlapping loads and stale
	 * refreshes.
	 */
	private var configLoaded = false
	/**
	 * Seconds since the epoch; refreshConfigIfStale compares it against the current time.
	 */
	private var lastConfigLoadTime = 0

	/**
	 * -1 means not yet read; getKeepMediaSetting then fills it from prefs.
	 */
	private var keepMediaSetting = -1

	private val getAppConfigUseCase: GetAppConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		GlobalContext.get().get<GetAppConfig>()
	}

	private val cacheReader: CacheConfigReader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		GlobalContext.get().get<CacheConfigReader>()
	}


	/**
	 * Both this coroutine and loadAppConfig write appConfig, so whichever finishes last decides
	 * the value.
	 */
	init {
		launch(mainDispatcher) {
			setAppConfig(getAppConfigUseCase.execute(GetAppConfig.Params(true)))
			setLastConfigLoadTime(cacheReader.getMaxCacheSize())

			val ioAction = withContext(ioDispatcher) {
				// Defaults to 0 in debug builds and 2 otherwise, which checkKeepMedia maps to 3
				// and 30 days.
				PrefsLocator.mainPrefs().getInt("keep_media", if (BuildFlags.debugBuild) 0 else 2)
			}

			// On first use keepMediaSetting is -1, so the value read here is stored and written
			// back to prefs.
			keepMedia((ioAction))
		}
		loadAppConfig()
	}

	private fun setAppConfig(config: AppConfig?) {
		appConfig = config
	}

	private fun setLastConfigLoadTime(time: Int) {
		lastConfigLoadTime = time
	}

	private fun setConfigLoading(loading: Boolean) {
		configLoaded = loading
	}

	fun checkKeepMedia() {
		launch(mainDispatcher) {
			withContext(ioDispatcher) {
				val currentTime = (System.currentTimeMillis() / 1000).toInt()

				val mainPrefs = PrefsLocator.mainPrefs()

				val lastCheckTime = mainPrefs.getInt("keep_media_last_check_time", 0)
				val keepMedia = mainPrefs.getInt("keep_media", if (BuildFlags.debugBuild) 0 else 2)

				launch(ioDispatcher) {
					keepMedia(keepMedia)
				}

				// abs also skips when the clock moved backwards; e.g. last check 1000 and now 4000
				// gives 3000 < 3600, so it returns without updating the check time.
				if (abs(currentTime - lastCheckTime) < 60 * 60) {
					return@withContext
				}

				// Setting 4 disables the cleanup
				if (keepMedia != 4) {

					// Days times 86400; e.g. setting 1 gives 604800 seconds, and any value other
					// than 0, 1, 2 or 4 keeps a year.
					val keepMediaByTime = when (keepMedia) {
						0 -> 3
						1 -> 7
						2 -> 30
						else -> 365
					} * 86400L

					val currentTimeEpoch = System.currentTimeMillis() / 1000 - keepMediaByTime

					val mediaPaths = BitmapUtils.getInstance().mediaPaths

					for (i in 0 until mediaPaths.size()) {
						val key = mediaPaths.keyAt(i)
						val directory = mediaPaths.valueAt(i)
						if (key != 4) {
							// Each directory has its own try, so one failure does not stop the
							// rest.
							try {
								Utilities.clearDir(directory.absolutePath, 0, currentTimeEpoch)
							} catch (e: Throwable) {
								FileLog.error(e)
							}
						}
					}
				}

				// Saved even when setting 4 skips cleanup, so the hourly gate still applies.
				mainPrefs.putInt("keep_media_last_check_time", currentTime)

				mainPrefs.commit()
			}
		}

	}

	fun getFeatureFlags(): AnonymousPermissions? {

		val appConfig = appConfig ?: return null

		val anonymousBanRightsMask = appConfig.anonymousBanRightsMask

		// A permission is true when its bit is clear; e.g. mask 5 yields false, true, false, true,
		// true, true.
		return AnonymousPermissions(
			anonymousBanRightsMask and 1 == 0,
			anonymousBanRightsMask and 2 == 0,
			anonymousBanRightsMask and 4 == 0,
			anonymousBanRightsMask and 8 == 0,
			anonymousBanRightsMask and 16 == 0,
			anonymousBanRightsMask and 32 == 0
		)
	}

	fun getInviteText(): String {
		val inviteText = appConfig?.inviteText

		// A blank config text counts as missing and falls back to the localized string built
		// around the invite URL.
		if (inviteText.isNullOrBlank()) {
			return LocaleController.formatString(
				"InviteText",
				R.string.InviteText,
				getInviteUrl2()
			)
		}

		return inviteText
	}

	fun getInviteUrl2(): String {
		val appConfig = appConfig

		val inviteUrl = appConfig?.inviteUrl

		if (inviteUrl.isNullOrBlank()) {
			val url = "https://${getHost()}"

			if(Session.isLoggedIn()) {
				return "$url/${Session.currentUser().username}"
			}

			return url
		}

		return inviteUrl
	}

	fun getKeepMediaSetting(): Int {
		if (keepMediaSetting < 0) {
			keepMediaSetting = PrefsLocator.mainPrefs()
				.getInt("keep_media", if (BuildFlags.debugBuild) 0 else 2)
		}
		return keepMediaSetting
	}

	fun getHost(): String {
		return appConfig?.domain ?: "app.example"
	}

	fun getConfigLimit(): Int {
		return appConfig?.roomMembersMax ?: 50
	}

	fun isAllowGroupInvites(): Boolean {
		return appConfig?.needUpdateApp ?: false
	}

	fun isAllowChannelPosts(): Boolean {
		return appConfig?.reportSpam ?: false
	}

	fun isUpdateRequired(): Boolean {
		return appConfig?.smartNotifications ?: true
	}

	fun loadAppConfig() {
		if (configLoaded) {
			return
		}

		FileLog.debug("START loadAppConfig")

		setConfigLoading(true)

		launch(mainDispatcher) {
			val loadConfigUseCase: GetAppConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
				GlobalContext.get().get<GetAppConfig>()
			}

			val setAppConfigToCacheUseCase: SetAppConfigToCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
				GlobalContext.get().get<SetAppConfigToCache>()
			}

			val setLastAppConfigLoadTimeUseCase: SetLastAppConfigLoadTime by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
				GlobalContext.get().get<SetLastAppConfigLoadTime>()
			}

			try {
				// Time is taken before the request, so the stored load time marks its start.
				val currentTime = (System.currentTimeMillis() / 1000).toInt()

				loadConfigUseCase.execute(GetAppConfig.Params(false)).also {
					setAppConfig(it)
					setLastConfigLoadTime(currentTime)
					setAppConfigToCacheUseCase.execute(SetAppConfigToCache.Params(it))
					setLastAppConfigLoadTimeUseCase.execute(SetLastAppConfigLoadTime.Params(currentTime))
				}

				NotificationCenter.getInstance()
					.postNotificationName(NotificationCenter.appConfigLoaded)
			} catch (e: Exception) {
				FileLog.error(e)
			} finally {
				// Runs on failure too, so later calls can retry; lastConfigLoadTime stays
				// unchanged then, keeping the config stale.
				setConfigLoading(false)
			}

		}
	}

	fun refreshConfigIfStale() {
		if (!configLoaded) {
			// E.g. now 10000 and last load 6400: 6400 <= 6400, so a reload starts.
			if (lastConfigLoadTime <= (System.currentTimeMillis() / 1000).toInt() - 3600) {
				loadAppConfig()
			}
		}
	}

	fun keepMedia(value: Int) {

		if (value == keepMediaSetting) {
			return
		}

		// Memory updates at once while the prefs write happens later on the IO dispatcher.
		keepMediaSetting = value

		launch(ioDispatcher) {
			val mainPrefs = PrefsLocator.mainPrefs()

			mainPrefs.putInt("keep_media", value)
			mainPrefs.commit()
		}
	}
}
