/*
 * Stores one update's users, chats and messages through MessagesController, resuming the waiting
 * coroutine on success or with the thrown error.
 */
package com.belvinix.controllers

import com.belvinix.MessagesController
import com.belvinix.schema.AlbumCoverParser
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SyncUpdateRunnable(private val continuation: Continuation<Unit>, private val update: AlbumCoverParser) : Runnable {
    override fun run() {
        try {
            // Users and chats are stored before messages; a failure in this call skips
            // putMessages.
            MessagesController.getInstance().putUsersAndChats(update.users, update.chats, true, false)
            MessagesController.getInstance().putMessages(update.messages, true, false)
            continuation.resume(Unit)
        } catch (th: Throwable) {
            continuation.resumeWithException(th)
        }
    }
}
