/*
 * Searches the gateway with the room parameters and loads the returned updates, users and rooms
 * into the launcher, user and chat caches. It then posts a room-created notification carrying the
 * first room's id, or a failure notification. Callers learn the outcome only through these
 * notifications, since any exception also ends in the failure notification.
 */
package com.belvinix.l7.usecase

import com.belvinix.ChatActivityLauncher
import com.belvinix.ChatController
import com.belvinix.NotificationCenter
import com.belvinix.UserRepository
import com.belvinix.data.gateways.ContactGateway

class CreateRoom(private val roomGateway: ContactGateway) {

    data class Params(val title: String, val description: String, val age: List<String>, val languages: List<String>)

    suspend fun execute(params: Params) {
        try {
            val updates = roomGateway.searchContacts(params.title, params.description, params.age, params.languages)

            ChatActivityLauncher.getInstance().processUpdates(updates, false)

            UserRepository.getInstance().putUsers(updates.users, false)

            ChatController.getInstance().putRooms(updates.rooms, false)

            // Only the first returned room counts as the created room. A null or empty list is a
            // failure, even though the caches were already updated above.
            if (!updates.rooms.isNullOrEmpty()) {
                ChatActivityLauncher.getInstance().putRoom(updates.rooms[0])
                NotificationCenter.getInstance().postNotification(NotificationCenter.roomCreated, updates.rooms[0].id)
            } else {
                NotificationCenter.getInstance().postNotification(NotificationCenter.roomCreateFailed) // Fail with missing rooms created
            }
        } catch (e: Exception) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.roomCreateFailed)
        }
    }
}
