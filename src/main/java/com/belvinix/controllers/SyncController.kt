package com.belvinix.controllers

import com.belvinix.AndroidUtilities
import com.belvinix.BitmapUtils
import com.belvinix.ChatActivityLauncher
import com.belvinix.DownloadController
import com.belvinix.MessageBuilder
import com.belvinix.MessageObject
import com.belvinix.Session
import com.belvinix.Storage
import com.belvinix.logging.FileLog
import com.belvinix.schema.ChatFullInfo
import com.belvinix.schema.DialogsBox
import com.belvinix.schema.PairBox
import com.belvinix.schema.SetIntValue
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class SyncController : CoroutineRpcClient() {
    suspend fun syncInternal(pts: Int, date: Int) {
        coroutineScope {
            val syncMessage = "Sync with pts = $pts, date = $date."
            FileLog.debug("Sync", syncMessage)
            FileLog.write(syncMessage)

            val (difference) = peekLocalRepository().findNearby(pts, date)
            val diffMessage = "New messages = ${difference.new_messages.size}, new updates = ${difference.other_updates.size}."

            FileLog.debug("Sync", diffMessage)
            FileLog.write(diffMessage)

            when (difference) {
                is SetIntValue -> {
                    // Too many updates to apply: only the new pts is taken, nothing is stored, and
                    // saveState below is skipped.
                    val lotsOfMessage = "A lots of updates. Apply a new pts = ${difference.pts}."
                    FileLog.write(lotsOfMessage)
                    withContext(mainDispatcher) {
                        currentPts = difference.pts
                    }
                    return@coroutineScope
                }
            }

            // Dialogs are processed alongside the rest and awaited at the end, so this call never
            // returns before they finish.
            val dialogsJob = if (difference is DialogsBox) {
                async {
                    processDialogs(difference)
                }
            } else {
                null
            }

            // Skip room updates that are already covered by the known room pts
            if (difference.other_updates.isNotEmpty()) {
                var i = 0
                while (i < difference.other_updates.size) {
                    val upd = difference.other_updates[i]
                    if (getUpdateType(upd) == UpdateType.ROOM) {
                        val roomId = getRoomId(upd)
                        var roomPts = roomsPts.get(roomId)
                        // A room pts of 0 means unknown. Only a nonzero value is cached, so a
                        // failed or zero lookup is repeated for the next update of that room.
                        if (roomPts == 0) {
                            roomPts = try {
                                peekLocalRepository().getRoomPts(roomId)
                            } catch (e: Exception) {
                                0
                            }
                            if (roomPts != 0) {
                                roomsPts.put(roomId, roomPts)
                            }
                        }
                        // An update at or below the known room pts is dropped; with no known pts
                        // it is always kept.
                        if (roomPts != 0 && upd.pts <= roomPts) {
                            difference.other_updates.removeAt(i)
                            // Steps back so the i++ below lands on the element that shifted into
                            // this slot.
                            i--
                        }
                    }
                    i++
                }
            }

            launch(mainDispatcher) {
                ChatActivityLauncher.getInstance().putUsersAndRooms(difference.users, difference.rooms)
            }

            // Suspends until the storage queue has written users and rooms, so they are stored
            // before the messages below.
            suspendCoroutine<Unit> { continuation ->
                Storage.getInstance().storageQueue.postRunnable {
                    Storage.getInstance().putUsersAndRooms(difference.users, difference.rooms)
                    continuation.resume(Unit)
                }
            }

            if (difference.new_messages.isNotEmpty()) {
                BitmapUtils.prepareMessages(difference.new_messages)
                val messagesByDialog = HashMap<Long, ArrayList<MessageObject>>()
                val pushMessages = ArrayList<MessageObject>()
                val clientUserId = Session.getUserId()
                for (message in difference.new_messages) {
                    // Resolve the dialog id from the peer
                    if (message.dialog_id == 0L) {
                        val peer = message.peer_id
                        // Rooms map to negative dialog ids, e.g. room 42 gives -42; a peer equal
                        // to the client user is replaced by the sender.
                        message.dialog_id = if (peer.room_id != 0) {
                            -peer.room_id.toLong()
                        } else {
                            if (peer.user_id == clientUserId) {
                                peer.user_id = message.from_id
                            }
                            peer.user_id.toLong()
                        }
                    }
                    if (message.dialog_id != 0L) {
                        val readMax = if (message.out) {
                            ChatActivityLauncher.getInstance().dialogs_read_outbox_max
                        } else {
                            ChatActivityLauncher.getInstance().dialogs_read_inbox_max
                        }
                        var value = readMax[message.dialog_id]
                        if (value == null) {
                            value = chatCacheGateway.getReadMax(message.dialog_id, message.out)
                            readMax[message.dialog_id] = value
                        }
                        // Unread only above the read max, e.g. max 100 and id 101; user dialogs
                        // also need the message's own unread flag.
                        message.unread = (message.dialog_id < 0L || message.unread) && value < message.id
                    }
                    // Messages in the dialog with the client user are treated as read outgoing
                    // messages.
                    if (message.dialog_id == clientUserId.toLong()) {
                        message.unread = false
                        message.out = true
                    }
                    val builder = MessageBuilder(message)
                    builder.setChat(chatCacheGateway.getChat(message.dialog_id))
                    val obj = builder.build()
                    if (!obj.isOut() && obj.isUnread()) {
                        pushMessages.add(obj)
                    }
                    var list = messagesByDialog[message.dialog_id]
                    if (list == null) {
                        list = ArrayList()
                        messagesByDialog[message.dialog_id] = list
                    }
                    list.add(obj)
                }
                chatCacheGateway.putMessages(
                    difference.new_messages,
                    DownloadController.getInstance().getCurrentDownloadMask()
                )
                AndroidUtilities.runOnUIThread {
                    ChatActivityLauncher.getInstance().processNewMessages(messagesByDialog, pushMessages, difference)
                }
            }

            if (difference.other_updates.isNotEmpty()) {
                processOtherUpdates(difference.other_updates, difference.users, difference.rooms, difference.albums)
            }

            // ChatFullInfo and PairBox ask for another difference; DialogsBox keeps its
            // intermediate state; PairBox moves only the date.
            when (difference) {
                is ChatFullInfo -> {
                    currentPts = difference.state.pts
                    currentDate = difference.state.date
                    loadDifference()
                }
                is DialogsBox -> {
                    currentPts = difference.intermediate_state.pts
                    currentDate = difference.intermediate_state.date
                }
                is PairBox -> {
                    currentDate = difference.date
                    loadDifference()
                }
            }

            // Saved only after users, messages and updates have been handed off.
            saveState(currentPts, currentDate)

            dialogsJob?.await()
        }
    }
}
