/*
 * Shows a dialog for choosing how often reward-coin ads appear: every 1, 5 or 10 minutes, or
 * never. It reads the current Throttle, maps it to a row index and builds one checkable row per
 * option. Tapping a row closes the dialog at once and saves the mapped Throttle in a separate
 * coroutine, but only if it differs from the stored one. The fragment is held through a
 * WeakReference, and each use checks it again, so a fragment that is gone gets no dialog and no
 * follow-up calls.
 */
package com.belvinix.ui.activity

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.belvinix.AndroidUtilities
import com.belvinix.LocaleController
import com.belvinix.avatar.chat.R
import com.belvinix.model.Throttle
import com.belvinix.l7.c.ad.AdSettingsUseCase
import com.belvinix.l7.c.ad.SetAdStatus
import com.belvinix.ui.cell.OptionRowView
import com.belvinix.ui.components.AlertDialog
import e.c.b.f.f_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference

class SettingsActivityHelper(activity: SettingsFragment) : KoinComponent {

    private val rewardRepository: AdSettingsUseCase by inject()
    private val adRepository: SetAdStatus by inject()
    private val activityRef = WeakReference(activity)

    fun showRewardCoinsAdSettings() {
        GlobalScope.launch(Dispatchers.Main) {
            val settings = rewardRepository.getSettings()
            // Index of the option to check; anything unknown falls back to "never"
            val selected = when(settings) {
                is Throttle.Interval -> {
                    // Interval 60 maps to row 0, 300 to row 1 and 600 to row 2. Any other interval
                    // checks row 3.
                    when(settings.interval) {
                        60 ->
                            0
                        300 -> 1
                        600 -> 2
                        else -> 3
                    }
                }
                else -> {
                    3
                }
            }

            // If the fragment was collected while the settings loaded, no dialog is built.
            activityRef.get()?.let { fragment ->
                val activity: Activity = fragment.parentActivity
                val layout = LinearLayout(activity)
                layout.orientation = LinearLayout.VERTICAL
                var view: OptionRowView
                // The order of these labels must match the index mapping above and the
                // when(position) below. Index 3 is "never".
                val ss = arrayOf(
                    LocaleController.formatPluralString(
                        "EveryMinutes", 1
                    ),
                    LocaleController.formatPluralString(
                        "EveryMinutes", 5
                    ),
                    LocaleController.formatPluralString(
                        "EveryMinutes", 10
                    ),
                    LocaleController.getString(
                        "EarnCoinsNever", R.string.EarnCoinsNever
                    )
                )
                for (a in ss.indices) {
                    view = OptionRowView(activity)
                    view.setPadding(
                        AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f), 0
                    )
                    // The tag stores the row index, and the click handler reads it back as an Int.
                    view.tag = a
                    view.setTextAndCheck(ss[a], selected == a)
                    layout.addView(view)
                    view.setOnClickListener { v: View ->
                        val position = v.tag as Int
                        GlobalScope.launch(
                            Dispatchers.Main
                        ) {
                            // The setting is read again at click time rather than reusing the
                            // value that was read when the dialog opened.
                            val currentSetting =
                                rewardRepository.getSettings()
                            // This reverses the earlier mapping. Row 1 becomes Interval(300), and
                            // any index past 2 becomes Never.
                            val newSetting = when(position) {
                                0 -> {
                                    Throttle.Interval(60)
                                }
                                1 -> {
                                    Throttle.Interval(300)
                                }
                                2 -> {
                                    Throttle.Interval(600)
                                }
                                else -> {
                                    Throttle.Never.instance
                                }
                            }
                            // Nothing is written when the chosen setting equals the stored one.
                            if (newSetting != currentSetting) {
                                adRepository.execute(
                                    SetAdStatus.Params(
                                        newSetting
                                    )
                                )
                                // Choosing Never also calls f_2.a with the parent activity, then
                                // .b(). This happens only if the fragment still exists.
                                if (newSetting == Throttle.Never.instance) {
                                    activityRef.get()?.let { it ->
                                        f_2.a(
                                            it.parentActivity
                                        ).b()
                                    }
                                }
                            }
                        }
                        // The dialog is dismissed right away, without waiting for the save
                        // coroutine.
                        activityRef.get()?.dismissCurrentDialog()
                    }
                }
                val builder = AlertDialog.AlertDialogBuilder(activity)
                builder.setTitle(
                    LocaleController.getString("SettingsCoins", R.string.SettingsCoins)
                )
                // Cancel has no listener attached, so closing this way writes nothing.
                builder.setNegativeButton(
                    LocaleController.getString("Cancel", R.string.Cancel),null)
                builder.setView(layout)
                fragment.showDialog(builder.create())
            }
        }
    }

}
