/*
 * Links a coin spinner widget to a rewarded ad, showing the ad only when the stored throttle
 * setting and the time of the last ad allow it. requestSync is the central step: it loads the ad
 * config (cached for ten minutes), reads the throttle and the last ad time under a mutex, then
 * sets what a tap on the widget does and tells the listener. Syncs not started by the user with an
 * Interval throttle first go through the consent update and form, which then call
 * requestSync(true). Timers, ad callbacks and overlay actions all re-enter requestSync, and the
 * syncInProgress and pendingFlags fields keep those calls from overlapping or running before the
 * SDK is ready.
 */
package com.belvinix.ui.ads2

import android.app.Activity
import android.os.SystemClock
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.belvinix.BuildFlags
import com.belvinix.Session
import com.belvinix.model.AdConfig
import com.belvinix.model.Throttle
import com.belvinix.l7.usecase.SetRewardCoins
import com.belvinix.l7.usecase.UserCountUseCase
import com.belvinix.l7.c.ad.AdConfigUseCase
import com.belvinix.l7.c.ad.AdLastUpdateUseCase
import com.belvinix.l7.c.ad.AdSettingsUseCase
import com.belvinix.l7.c.ad.SetAdLastTime
import com.belvinix.l7.c.ad.SetAdStatus
import com.belvinix.log.FileLog
import com.belvinix.ui.OverlayPanel
import com.belvinix.ui.ads.AdColonyMediation
import com.belvinix.ui.ads.AppLovinMediation
import com.belvinix.ui.ads.FacebookMediation
import com.belvinix.ui.ads.MediationNetwork
import com.belvinix.ui.ads.MyTargetMediation
import com.belvinix.ui.ads.TapjoyMediation
import com.belvinix.ui.ads.VungleMediation
import com.belvinix.ui.components.CoinSpinnerView
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds the ad state for one activity and one widget; callers set adListener, and may call
 * refreshSync to run the decision again or dismissOverlay to close the settings panel.
 */
class ChatAdController(private val activity: Activity, private val widget: CoinSpinnerView) : KoinComponent {
    /**
     * onAdReady fires only after the reward coins were stored; onAdVisible and onAdHidden pass
     * through notifyVisible and notifyHidden, which check the widget's current visibility first.
     */
    interface AdEventListener {
        fun onAdReady()

        fun onAdHidden()

        fun onAdVisible()
    }

    private companion object {
        /**
         * Lives in the companion, so it is shared by every controller in the process and a second
         * instance skips MobileAds.initialize; it turns true only inside the init completion
         * callback.
         */
        var sdkInitialized = false
    }

    /**
     * Set on the first loadConsentForm call; requestConsent reads it, so requestConsent must only
     * be reached through loadConsentForm.
     */
    private lateinit var consentInformation: ConsentInformation

    // Array of Mediation networks
    private var mediators: Array<MediationNetwork>? = null

    var adListener: AdEventListener? = null

    /**
     * Holds a loaded ad between load and show; it is cleared when the ad shows, when it is
     * dismissed and when the reward arrives.
     */
    private var rewardedAd: RewardedAd? = null

    private var cachedConfig: AdConfig? = null
    /**
     * An elapsedRealtime timestamp in milliseconds, compared in loadConfig against the ten minute
     * cache window.
     */
    private var lastConfigFetch = 0L

    private var overlay: OverlayPanel? = null
    /**
     * At most one hide timer is pending; while this is non-null, scheduleHide ignores new
     * requests.
     */
    private var hideTimer: Timer? = null
    /**
     * Lets only one requestSync coroutine run; each exit path of that coroutine resets it to
     * false.
     */
    private var syncInProgress = false
    /**
     * A bit mask of deferred work; bit 0 is the only bit used, meaning a sync that was asked for
     * before the SDK finished initializing.
     */
    private var pendingFlags = 0

    /**
     * Every access to the ad settings and last-time use cases goes through this lock, so a read
     * never sees a write half done.
     */
    private val mutex = Mutex()
    private val adConfigUseCase by inject<AdConfigUseCase>()
    private val userCountUseCase by inject<UserCountUseCase>()
    private val adSettingsUseCase by inject<AdSettingsUseCase>()
    private val adLastUpdateUseCase by inject<AdLastUpdateUseCase>()
    private val setAdLastTime by inject<SetAdLastTime>()
    private val setAdStatus by inject<SetAdStatus>()
    private val setRewardCoins by inject<SetRewardCoins>()

    init {
        // Initialize the SDK
        if (!sdkInitialized) {
            MobileAds.initialize(activity) { status ->
                status.adapterStatusMap.forEach { entry ->
                    val adapterStatus = entry.value
                    FileLog.d("AdMob", String.format("Adapter name: %s, Description: %s, Latency: %d", entry.key,
                            adapterStatus.description, adapterStatus.latency))
                }
                sdkInitialized = true
                // Bit 0 marks a sync requested before the SDK was ready
                if (pendingFlags and 1 != 0) {
                    pendingFlags = pendingFlags and 1.inv()
                    // Replays the deferred sync once; the bit is cleared first so that it runs
                    // only once.
                    requestSync(false)
                }
            }
        }
        // Uses 12 as a strict default until the real count arrives: it is below both the 13 and 16
        // thresholds, so requests start as rating T and child-directed.
        applyAdLevel(12)

        GlobalScope.launch(Dispatchers.Main) {
            val userCount = userCountUseCase.getUserCount()
            applyAdLevel(userCount)
        }
        // The label matches the 5 coins stored when the reward is earned in showAd.
        widget.setText("+5")
        widget.isLongClickable = true
        // Returning true consumes the long press; notifyVisible runs at once, while the overlay
        // opens later inside the coroutine.
        widget.setOnLongClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                val throttle = mutex.withLock {
                    adSettingsUseCase.getSettings()
                }
                // Maps the stored interval in seconds to the overlay's option index: 60 gives 0,
                // 300 gives 1 and 600 gives 2, while any other value or a throttle that is not an
                // Interval gives -1.
                val flags = when ((throttle as? Throttle.Interval)?.interval) {
                    60 -> 0

                    300 -> 1

                    600 -> 2

                    else -> -1
                }
                getOverlay().show(flags)
            }
            notifyVisible()
            true
        }
    }

    /**
     * Rebuilds the current request configuration so other settings are kept. For example, 12 gives
     * rating T and child-directed, 14 gives rating T and not child-directed, and 16 or more gives
     * MA; existing mediators are then told the count.
     */
    private fun applyAdLevel(userCount: Int) {
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(if (userCount >= 16) RequestConfiguration.MAX_AD_CONTENT_RATING_MA else RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                        .setTagForChildDirectedTreatment(
                                // Below 13 the requests are tagged as child-directed
                                if (userCount >= 13) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                                else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        ).build()
        )

        mediators?.forEach { it.onPrivacyChanged(userCount) }
    }

    private fun notifyVisible() {
        if (widget.visibility != View.VISIBLE) return

        adListener?.onAdVisible()
    }

    private fun notifyHidden() {
        // The mirror of notifyVisible: the listener hears onAdHidden only when the widget is not
        // visible.
        if (widget.visibility == View.VISIBLE) return

        adListener?.onAdHidden()
    }

    private fun requestConsent() {
        // Shows the form again each time it is closed while the status is still REQUIRED; once it
        // is not required, a user-level sync runs. A load error ends the chain with nothing
        // further.
        UserMessagingPlatform.loadConsentForm(activity, { consentForm ->
            FileLog.d("AdMob", "Current consent status = ${consentInformation.consentStatus}")
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                consentForm.show(activity) {
                    requestConsent()
                }
            } else {
                requestSync(true)
            }
        }, {
        })
    }

    private fun loadConsentForm() {
        if (!::consentInformation.isInitialized) consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        FileLog.d("AdMob", "Current consent type = ${consentInformation.consentType}")
        // Requests are never tagged as under the age of consent here, whatever the user count is.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()

        consentInformation.requestConsentInfoUpdate(activity, params, {
            FileLog.d("AdMob", "Consent form available: ${consentInformation.isConsentFormAvailable}")
            // When no form is available, consent is skipped and the flow goes straight to a
            // user-level sync.
            if (consentInformation.isConsentFormAvailable) {
                requestConsent()
            } else {
                requestSync(true)
            }
        }, {
        })
    }

    /**
     * Create mediators
     * @param names List of the names of mediators
     * @return an Array of MediationNetwork instances for the known names
     */
    private fun createMediators(names: List<String>): Array<MediationNetwork> {
        val mediators: MutableList<MediationNetwork> = ArrayList<MediationNetwork>()
        for (name in names) {
            // Names are matched exactly as spelled; unknown names are dropped, a repeated name
            // gives two instances, and the list order is kept.
            val mediator: MediationNetwork? = when (name) {
                "facebook" -> FacebookMediation()

                "adcolony" -> AdColonyMediation(activity)

                "applovin" -> AppLovinMediation(activity)

                "tapjoy" -> TapjoyMediation()

                "vungle" -> VungleMediation()

                "mytarget" -> MyTargetMediation()

                else -> null
            }
            mediator?.let { mediators.add(it) }
        }
        return mediators.toTypedArray()
    }

    private fun getOverlay(): OverlayPanel {
        // Created once and cached, so later calls reuse the same panel and its listener.
        overlay?.let { return it }
        val panel = OverlayPanel(activity)
        panel.listener = object : OverlayPanel.OnCloseListener {
            override fun onAction(flags: Int) {
                GlobalScope.launch(Dispatchers.Main) {
                    val lastSettings = mutex.withLock {
                        adSettingsUseCase.getSettings()
                    }

                    // The reverse of the long-press mapping. For any other flag, the current
                    // setting cycles: Skip becomes Never, Immediate becomes Skip(0), and anything
                    // else stays as it is.
                    val newSettings = when (flags) {
                        0 -> Throttle.Interval(60)

                        1 -> Throttle.Interval(300)

                        2 -> Throttle.Interval(600)

                        else -> when (lastSettings) {
                            is Throttle.Skip -> Throttle.Never.instance

                            is Throttle.Immediate -> Throttle.Skip(0)

                            else -> lastSettings
                        }
                    }
                    // With no change, nothing is written, but the widget state is still refreshed.
                    if (newSettings == lastSettings) {
                        requestSync(false)
                        return@launch
                    }
                    mutex.withLock {
                        setAdStatus.execute(SetAdStatus.Params(newSettings))
                        // Resetting the last time to now makes the new throttle count from the
                        // moment of the change.
                        setAdLastTime.execute(SetAdLastTime.Params(System.currentTimeMillis()))
                    }
                    requestSync(false)
                }
            }
        }
        return panel.also { overlay = it }
    }

    private fun showAd() {
        // Clearing the click listener stops repeated taps from starting parallel loads until a
        // later sync sets it again.
        widget.setOnClickListener(null)
        GlobalScope.launch(Dispatchers.Main) {
            widget.startSpinning()
            try {
                rewardedAd = loadRewardedAd()

                rewardedAd?.show(activity) {
                    rewardedAd = null

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            // The reward is stored first; if that throws, onAdReady is not called.
                            setRewardCoins.execute(SetRewardCoins.Params(5))
                        } catch (e: Exception) {
                            return@launch
                        }
                        try {
                            adListener?.onAdReady()
                        } catch (e: Exception) {
                            // Listener errors are ignored
                        }
                    }
                }
            } catch (e: Throwable) {
                notifyVisible()
            } finally {
                // Runs once show() returns or the load fails, not when the ad is closed.
                widget.stopSpinning()
            }
        }
    }

    fun dismissOverlay(): Boolean {
        // Returns false when no overlay has been created yet.
        return overlay?.dismiss() ?: false
    }

    fun refreshSync() {
        requestSync(false)
    }

    private fun requestSync(fromUser: Boolean) {
        // A config load that throws ends that sync only, so a later sync can try again.
        if (syncInProgress) return

        // Before the SDK is ready, the request is recorded in bit 0 and replayed by the init
        // callback.
        if (!sdkInitialized) {
            pendingFlags = pendingFlags or 1
            return
        }

        syncInProgress = true

        GlobalScope.launch(Dispatchers.Main) {
            val config = try {
                loadConfig()
            } catch (e: Exception) {
                syncInProgress = false
                return@launch
            }
            // A disabled config leaves the widget's click listener and visibility as they were.
            if (!config.enabled) {
                syncInProgress = false

                return@launch
            }
            val (interval, lastTime) = mutex.withLock {
                // Both values are read at the same time while the lock is held.
                val settings = async { adSettingsUseCase.getSettings() }
                val lastUpdated = async { adLastUpdateUseCase.getLastUpdated() }
                settings.await() to lastUpdated.await()
            }
            if (interval is Throttle.Skip || interval is Throttle.Immediate) {
                if (interval is Throttle.Immediate ||
                        (interval is Throttle.Skip && interval.flags == 1)) {
                    // Uses a fixed 60 second lock. For example, with the last ad 30 s ago: 30000 -
                    // 60000 = -30000, so the widget stays visible and a re-sync is scheduled in
                    // 30000 ms.
                    val timeToUnlock = System.currentTimeMillis() - lastTime - 60000
                    if (timeToUnlock > 0) {
                        // Once unlocked, Skip(1) and Immediate turn a tap into opening the
                        // settings overlay, not the ad.
                        widget.setOnClickListener {
                            getOverlay().show()
                            notifyVisible()
                        }
                        notifyHidden()
                    } else {
                        notifyVisible()
                        scheduleHide(abs(timeToUnlock))
                    }
                } else {
                    notifyVisible()
                }
            } else if (interval !is Throttle.Interval) {
                notifyVisible()
            } else if (!fromUser) {
                // A sync not started by the user goes through consent first; its callbacks come
                // back here as a user-level sync.
                loadConsentForm()
            } else {
                // For example, with an interval of 300 s and the last ad 600 s ago: 600000 -
                // 300000 = 300000 > 0, so a tap loads and shows an ad.
                val timeToUnlock = System.currentTimeMillis() - lastTime - interval.interval * 1000
                if (timeToUnlock > 0) {
                    widget.setOnClickListener { showAd() }
                    notifyHidden()
                } else {
                    notifyVisible()
                    scheduleHide(abs(timeToUnlock))
                }
            }
            syncInProgress = false
        }
    }

    private fun scheduleHide(time: Long) {
        // The task cancels and clears its own timer before calling requestSync, so a later sync
        // can schedule a new one.
        if (hideTimer != null) return

        hideTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    try {
                        cancel()
                        hideTimer?.cancel()
                        hideTimer = null
                    } catch (e: Exception) {
                    }
                    requestSync(false)
                }
            }, time)
        }
    }

    /**
     * Suspends until one load callback fires; a failure resumes with an Exception that carries the
     * ad error message, and the showAd catch block handles it.
     */
    private suspend fun loadRewardedAd() = suspendCoroutine<RewardedAd> { continuation ->
        val adRequest = AdRequest.Builder()
        // Each mediator adds its settings to the builder before build, so the networks from the
        // latest enabled config take part.
        mediators?.forEach {
            FileLog.d("AdMob", "Mediator attach: $it")
            it.configureMediation(adRequest)
        }

        RewardedAd.load(activity,
                if (BuildFlags.DEBUG) "ca-app-pub-3940256099942544/5224354917" else "ca-app-pub-0000000000000000/0000000000", adRequest.build(), object :
                RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                FileLog.e("AdMob", "onRewardedAdFailedToLoad: " + adError.message)
                continuation.resumeWithException(Exception(adError.message))
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                val responseInfo = rewardedAd.responseInfo
                FileLog.d("AdMob", "Banner adapter class name:" + responseInfo.mediationAdapterClassName)
                // Server-side verification carries the session id
                val opts = ServerSideVerificationOptions.Builder().setUserId(Session.id.toString()).build()
                rewardedAd.setServerSideVerificationOptions(opts)
                rewardedAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    // Closing the ad records the time and runs a user-level sync, so the throttle
                    // countdown starts from the close.
                    override fun onAdDismissedFullScreenContent() {
                        this@ChatAdController.rewardedAd = null

                        GlobalScope.launch(Dispatchers.Main) {
                            mutex.withLock {
                                setAdLastTime.execute(SetAdLastTime.Params(System.currentTimeMillis()))
                            }
                            this@ChatAdController.requestSync(true)
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        this@ChatAdController.notifyVisible()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Also records the time when the ad appears, so the countdown holds even
                        // if the dismiss callback never follows.
                        this@ChatAdController.notifyVisible()
                        this@ChatAdController.rewardedAd = null

                        GlobalScope.launch(Dispatchers.Main) {
                            mutex.withLock {
                                setAdLastTime.execute(SetAdLastTime.Params(System.currentTimeMillis()))
                            }
                        }
                    }
                })
                continuation.resume(rewardedAd)
            }
        })
    }

    private suspend fun loadConfig(): AdConfig {
        // For example, a fetch at elapsed time 1,000,000 is reused until 1,600,000; any exception
        // from the use case passes to requestSync, which ends that sync.
        cachedConfig?.let {
            // The cached configuration is reused for 10 minutes
            if (SystemClock.elapsedRealtime() - 600000 < lastConfigFetch) {
                return it
            }
        }
        FileLog.d("AdMob", "Load config from repository")
        return adConfigUseCase.getAdConfig().also { config ->
            cachedConfig = config
            lastConfigFetch = SystemClock.elapsedRealtime()
            FileLog.d("AdMob", "Configuration: $config")
            // Mediators are replaced only by an enabled config; a disabled one leaves the previous
            // array in place.
            if (config.enabled) mediators = config.mediators?.let { createMediators(it) }
        }
    }
}
