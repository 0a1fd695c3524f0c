/*
 * Replaces cached users and chats with those in the difference; each store is cleared first, so
 * entries absent from the difference are dropped.
 */
package com.belvinix.controllers

import com.belvinix.ChatController
import com.belvinix.UserRepository
import com.belvinix.schema.UpdatesDifference

suspend fun SyncController.syncInternalCleanup(difference: UpdatesDifference) {
    UserRepository.getInstance().clear()
    UserRepository.getInstance().putUsers(difference.users)
    ChatController.getInstance().clear()
    ChatController.getInstance().putChats(difference.rooms)
}
