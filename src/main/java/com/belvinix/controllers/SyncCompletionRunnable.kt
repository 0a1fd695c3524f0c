/*
 * Stores a difference's users and rooms through MessagesController, then resumes the waiting
 * coroutine, so that coroutine continues only after the store has finished.
 */
package com.belvinix.controllers

import com.belvinix.MessagesController
import com.belvinix.schema.UpdatesDifference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SyncCompletionRunnable(
    private val continuation: Continuation<Unit>,
    private val difference: UpdatesDifference
) : Runnable {
    override fun run() {
        try {
            MessagesController.getInstance()
                .putUsersAndChats(
                    difference.users,
                    difference.rooms,
                    true,
                    false
                )
            continuation.resume(Unit)
        } catch (th1: Throwable) {
            // Any Throwable from the store is handed to the suspended coroutine, which then throws
            // it at its suspension point instead of it escaping run.
            continuation.resumeWithException(th1)
        }
    }
}
