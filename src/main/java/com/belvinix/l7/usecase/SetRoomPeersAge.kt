/*
 * Sends the room's new age list to the gateway, then has ChatController reload that room's info.
 * The reload is skipped if the gateway call throws.
 */
package com.belvinix.l7.usecase

import com.belvinix.ChatController
import com.belvinix.data.gateways.ContactGateway

class SetRoomPeersAge(private val roomGateway: ContactGateway) {

    data class Params(val roomId: Int, val age: List<String>)

    suspend fun execute(params: Params) {
        roomGateway.updateContacts(params.roomId, params.age)
        ChatController.getInstance().loadRoomInfo(params.roomId, true)
    }
}
