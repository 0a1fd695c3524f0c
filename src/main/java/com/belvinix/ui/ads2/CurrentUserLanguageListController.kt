/*
 * Supplies the current user's language list to the shared language-list logic. It reads from the
 * session's current user and writes changes through SetUserLanguages.
 */
package com.belvinix.ui.ads2

import com.belvinix.Session
import com.belvinix.l7.usecase.SetUserLanguages
import com.belvinix.logging.FileLog
import kotlinx.coroutines.GlobalScope

class CurrentUserLanguageListController(private val setUserLanguages: SetUserLanguages) : LanguageListController(GlobalScope) {

    override suspend fun fetchLanguages(): List<String> {
        // If there is no current user, or the user has no photo or no tags, the list starts empty.
        return Session.currentUser()?.photo?.tags ?: emptyList()
    }

    override suspend fun saveLanguages(languages: List<String>) {
        try {
            setUserLanguages.execute(SetUserLanguages.Params(languages))
        } catch (e: Exception) {
            // A failed save is only logged, and the in-memory list keeps the change.
            FileLog.logError(e)
        }
    }
}
