/*
 * Fetches full room details through getContact and retries with findContact only when that throws
 * WrappedException. Other exceptions, or a failure of the fallback, reach the caller.
 */
package com.belvinix.l7.usecase

import com.belvinix.l7.error.WrappedException
import com.belvinix.data.gateways.ContactGateway
import com.belvinix.schema.RoomFull

class GetRoomInfo (private val roomGateway: ContactGateway){

    data class Params(val roomId: Int)

    suspend fun execute(params: Params) : RoomFull {
        return try {
            roomGateway.getContact(params.roomId)
        } catch (w: WrappedException) {
            roomGateway.findContact(params.roomId)
        }
    }
}
