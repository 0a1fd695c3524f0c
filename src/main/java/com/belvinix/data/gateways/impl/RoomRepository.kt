/*
 * Exposes room operations as suspend functions that turn callback-based work into single results
 * or thrown exceptions. Four of the methods build a request object, switch to the injected network
 * dispatcher and block the coroutine in suspendCoroutine until NetworkManager's ResultCallback
 * fires. That callback either resumes with the response cast to the expected type or fails with a
 * CodedException. getContact instead reads a serialized blob from the local database on the
 * Storage queue. Each method creates its own continuation, and the class keeps no mutable state of
 * its own.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.SerializerFactory
import com.belvinix.Storage
import com.belvinix.l7.error.CodedException
import com.belvinix.l7.error.WrappedException
import com.belvinix.data.gateways.ContactGateway
import com.belvinix.schema.AggregateRoomFull
import com.belvinix.schema.BoolResult
import com.belvinix.schema.GetRoomFullRequest
import com.belvinix.schema.InputRoomBase
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.ReadMarker
import com.belvinix.schema.ResultCallback
import com.belvinix.schema.RoomFull
import com.belvinix.schema.AlbumCoverParser as Updates
import com.belvinix.protocol.dto.ToggleMessages.ToggleFirst
import com.belvinix.protocol.dto.ToggleMessages.ToggleSecond
import com.belvinix.q7.request.CreateRoom
import com.belvinix.q7.request.SetRoomTags
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class RoomRepository(
    networkDispatcher: CoroutineDispatcher
) : BaseNetworkRepository(networkDispatcher), ContactGateway {

    /**
     * Sends SetRoomTags with ToggleFirst. The BoolResult only confirms success and is then
     * discarded, so a caller learns of failure only through the thrown exception.
     */
    override suspend fun updateContacts(whitelistFlags: Int, topics: List<String>) {
        // The InputRoomBase slot is filled with a ReadMarker that carries the caller's flags.
        val write: InputRoomBase = ReadMarker().apply { flags = whitelistFlags }
        val request = SetRoomTags(write, ToggleFirst(), topics)
        withContext(networkDispatcher) {
            suspendCoroutine<BoolResult> { cont ->
                val flags = if (true) 0 else 1
                val withFlags = if (false) flags or 2 else flags
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        request,
                        ResultCallback { response, error ->
                            if (error != null) {
                                // A server-side error is rethrown to the suspended caller as a
                                // CodedException that keeps the error's text and numeric code.
                                cont.resumeWithException(CodedException(error.text, error.code))
                            } else {
                                cont.resume(response as BoolResult)
                            }
                        },
                        withFlags
                    )
                } catch (t: Throwable) {
                    // If sendRequestWithRetry throws before any callback is registered, resuming
                    // here keeps the coroutine from staying suspended forever.
                    cont.resumeWithException(t)
                }
            }
        }
    }

    // Reads the stored room info from the local database on the storage queue
    override suspend fun getContact(id: Int): RoomFull = withContext(Dispatchers.IO) {
        // The database work runs as a Runnable on the Storage queue. The IO thread only waits for
        // that Runnable to resume the continuation.
        suspendCoroutine<RoomFull> { cont ->
            Storage.getInstance().getQueue().post(Runnable {
                try {
                    val db = Storage.getInstance().getDatabase(false)
                    // The statement returns at most the info blob and pinned flag for one uid.
                    // Only column 0 (info) is read below.
                    db.rawQuery("SELECT info, pinned FROM room_settings WHERE uid = $id", emptyArray<String>())
                        .use { cursor ->
                            var result: RoomFull? = null
                            // Only the first row is used. An empty cursor leaves result null.
                            if (cursor.moveToNext()) {
                                // The blob starts with an int constructor id, which is read first
                                // and then passed to RoomFull.parse together with the rest of the
                                // stream.
                                val stream = SerializerFactory.wrap(cursor.getBlob(0))
                                val constructor = stream.readInt()
                                result = RoomFull.parse(stream, constructor, false)
                            }
                            // A missing row and a parse that yields null both end here. For
                            // example, id 42 with no row fails with "Room info not found. #ID 42".
                            if (result == null) {
                                cont.resumeWithException(WrappedException("Room info not found. #ID $id", null))
                            } else {
                                cont.resume(result)
                            }
                        }
                } catch (e: Exception) {
                    // Exceptions thrown by the database, the cursor or the parser are handed to
                    // the caller instead of escaping on the storage queue thread.
                    cont.resumeWithException(e)
                }
            })
        }
    }

    /**
     * Builds a CreateRoom request from the address, owner uid and the two lists, and returns the
     * response as Updates.
     */
    override suspend fun searchContacts(
        address: String,
        ownerUid: String,
        users: List<String>,
        about: List<String>
    ): Updates {
        // The third CreateRoom argument is always false here.
        val request = CreateRoom(address, ownerUid, false, users, about)
        return withContext(networkDispatcher) {
            suspendCoroutine<Updates> { cont ->
                val flags = if (true) 0 else 1
                val withFlags = if (false) flags or 2 else flags
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        request,
                        ResultCallback { response, error ->
                            if (error != null) {
                                cont.resumeWithException(CodedException(error.text, error.code))
                            } else {
                                cont.resume(response as Updates)
                            }
                        },
                        withFlags
                    )
                } catch (t: Throwable) {
                    cont.resumeWithException(t)
                }
            }
        }
    }

    /**
     * Unlike getContact, this asks the server through GetRoomFullRequest rather than reading the
     * local room_settings table.
     */
    override suspend fun findContact(id: Int): RoomFull {
        val request = GetRoomFullRequest().apply { roomId = id }
        val aggregation: AggregateRoomFull = withContext(networkDispatcher) {
            suspendCoroutine<AggregateRoomFull> { cont ->
                val flags = if (true) 0 else 1
                val withFlags = if (false) flags or 2 else flags
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        request,
                        ResultCallback { response, error ->
                            if (error != null) {
                                cont.resumeWithException(CodedException(error.text, error.code))
                            } else {
                                // The reply must be an AggregateRoomFull, and the method then
                                // returns only its fullRoom.
                                cont.resume(response as AggregateRoomFull)
                            }
                        },
                        withFlags
                    )
                } catch (t: Throwable) {
                    cont.resumeWithException(t)
                }
            }
        }
        // Only fullRoom is returned. The other parts of the aggregate are dropped.
        return aggregation.fullRoom
    }

    /**
     * Mirrors updateContacts step for step. The one difference is that SetRoomTags receives
     * ToggleSecond instead of ToggleFirst.
     */
    override suspend fun addContacts(whitelistFlags: Int, topics: List<String>) {
        val write: InputRoomBase = ReadMarker().apply { flags = whitelistFlags }
        val request = SetRoomTags(write, ToggleSecond(), topics)
        withContext(networkDispatcher) {
            suspendCoroutine<BoolResult> { cont ->
                val flags = if (true) 0 else 1
                val withFlags = if (false) flags or 2 else flags
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        request,
                        ResultCallback { response, error ->
                            if (error != null) {
                                cont.resumeWithException(CodedException(error.text, error.code))
                            } else {
                                // As in updateContacts, the BoolResult is awaited only so that an
                                // error can surface. Its value is not returned.
                                cont.resume(response as BoolResult)
                            }
                        },
                        withFlags
                    )
                } catch (t: Throwable) {
                    cont.resumeWithException(t)
                }
            }
        }
    }
}
