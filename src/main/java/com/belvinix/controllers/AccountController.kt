/*
 * Changes the account email. changeEmail runs the injected ChangeEmail use case in a coroutine on
 * mainDispatcher and logs any exception. On success it posts ChangeEmailSyncTask to the background
 * queue, which sends an UpdateUserIdValue for the current user through ChatActivityLauncher. The
 * callback then receives the success flag.
 */
package com.belvinix.controllers

import com.belvinix.ChatActivityLauncher
import com.belvinix.Session
import com.belvinix.Utilities
import com.belvinix.l7.c.account.ChangeEmail
import com.belvinix.holder.Holder.instance as Holder
import com.belvinix.logging.FileLog
import com.belvinix.schema.UpdateUserIdValue
import kotlinx.coroutines.launch
import org.koin.core.component.inject

object AccountController : CoroutineRpcClient() {

    fun changeEmail(email: String, code: String, callback: (Boolean) -> Unit) {
        // Delegating to Koin's lazy inject means the use case is resolved when first read inside
        // the coroutine.
        val changeEmail by Holder.inject<ChangeEmail>()

        launch(mainDispatcher) {
            val isValid = try {
                changeEmail.execute(ChangeEmail.Params(email, code))
                true
            } catch (e: Exception) {
                FileLog.logException(e)
                false
            }

            if (isValid) {
                // The task is only queued here before the callback fires, so callers cannot assume
                // the sync has run yet.
                Utilities.background.postRunnable(ChangeEmailSyncTask)
            }

            callback(isValid)
        }
    }

    private object ChangeEmailSyncTask : Runnable {
        override fun run() {
            val updates = UpdateUserIdValue()
            updates.userId = Session.getUserId()
            ChatActivityLauncher.getInstance().sendUpdates(listOf(updates), null, null, null, false)
        }

    }

}
