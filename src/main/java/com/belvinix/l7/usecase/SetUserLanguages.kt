/*
 * Updates the user's language tags through the gateway and copies them onto the session user's
 * photo tags. It then saves the session config on the IO dispatcher, stores and caches that user,
 * and posts userUpdated on the UI thread.
 */
package com.belvinix.l7.usecase

import com.belvinix.AndroidUtilities
import com.belvinix.NotificationCenter
import com.belvinix.Session
import com.belvinix.UserRepository
import com.belvinix.data.gateways.UserGateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetUserLanguages(private val userGateway: UserGateway){

    data class Params(val languages: List<String>)

    suspend fun execute(params: Params) {
        userGateway.updateTags(params.languages)

        val me = Session.getCurrentUser()
        /**
         * The list is copied, so later changes to the caller's list leave the session user
         * unchanged.
         */
        me.photo.tags = ArrayList(params.languages)

        /**
         * withContext suspends until the config is saved, so saveUsers and the notification come
         * only after it.
         */
        withContext(Dispatchers.IO) {
            Session.saveConfig(true)
        }

        userGateway.saveUsers(arrayListOf(me))
        UserRepository.getInstance().putUser(me, false)
        // Observers touch views, and this may run on a worker (LanguageListController's save).
        AndroidUtilities.runOnUIThread { NotificationCenter.getInstance().postNotification(NotificationCenter.userUpdated, 16) }
    }
}
