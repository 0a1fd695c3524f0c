/*
 * Creates a room by passing the title, description, age list and language list unchanged into
 * CreateRoom.Params and running that use case in a coroutine on getMainDispatcher(). The method
 * returns at once and reports neither a result nor a failure.
 */
package com.belvinix.controllers

import com.belvinix.holder.Holder.instance as Holder
import com.belvinix.l7.usecase.CreateRoom
import kotlinx.coroutines.launch
import org.koin.core.component.inject

object RoomController: CoroutineRpcClient() {

    fun createRoom(title: String, description: String, age: List<String>, languages: List<String>) {
        val createRoomGateway by Holder.inject<CreateRoom>()
        launch(getMainDispatcher()) {
            val params = CreateRoom.Params(
                title,
                description,
                age,
                languages
            )
            createRoomGateway.execute(params)
        }
    }
}
