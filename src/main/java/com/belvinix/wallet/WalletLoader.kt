/*
 * Fetches the current user's wallet on a background coroutine and broadcasts it as a COINS_UPDATED
 * notification on the UI thread. Each load call starts its own request in GlobalScope, outside any
 * lifecycle.
 */
package com.belvinix.wallet

import com.belvinix.AndroidUtilities
import com.belvinix.CoinsUpdate
import com.belvinix.NotificationCenter
import com.belvinix.model.Wallet
import com.belvinix.l7.usecase.UserProfileUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object WalletLoader : KoinComponent {

    private val service: UserProfileUseCase by inject()

    @JvmStatic
    fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            val wallet: Wallet

            // Any failure ends the coroutine quietly: no notification is posted, and observers
            // keep their last balance.
            try {
                wallet = service.getProfile()
            } catch (e: Exception) {
                return@launch
            }

            val coinsUpdate = CoinsUpdate()
            coinsUpdate.balance = wallet

            // Posted on the UI thread: the observers (WardrobePanel's coin counter) update views.
            AndroidUtilities.runOnUIThread { NotificationCenter.getGlobalInstance().postNotification(NotificationCenter.COINS_UPDATED, coinsUpdate) }
        }
    }
}
