/*
 * Keeps the client's update position (pts, plus a qts value that is mostly filled from server
 * dates) in step with the server, both globally and per room. An incoming batch is applied when
 * its pts continues the known one. It is queued when there is a gap, and it triggers a sync once
 * the gap has lasted more than 1500 ms. Global state lives in pts, qts, pendingUpdates and
 * queueWaitStart. Per-room state lives in roomPts, roomUpdateQueues, roomWaitStarts and
 * roomBlocked. Public entry points hand their suspend work to runSafely, while startSync and
 * syncInternal fetch the server difference or reset the dialogs. Every path ends by saving pts/qts
 * locally and draining the queues.
 */
package com.belvinix.controllers

import android.os.Looper
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.belvinix.BitmapUtils
import com.belvinix.ChatActivityLauncher
import com.belvinix.ChatController
import com.belvinix.ChatManager
import com.belvinix.DialogsCallback
import com.belvinix.MessageBuilder
import com.belvinix.MessageObject
import com.belvinix.MessagesController
import com.belvinix.NotificationCenter
import com.belvinix.UserRepository
import com.belvinix.Utilities
import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.ChatCacheGateway
import com.belvinix.data.gateways.LocationGateway
import com.belvinix.model.UpdatesState
import com.belvinix.logging.FileLog
import com.belvinix.schema.Album
import com.belvinix.schema.AlbumCoverParser
import com.belvinix.schema.DialogInfo
import com.belvinix.schema.Dialogs
import com.belvinix.schema.IdsContainer
import com.belvinix.schema.IntListResult
import com.belvinix.schema.MixedVector
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.PeerRange
import com.belvinix.schema.Room
import com.belvinix.schema.UpdateIdList
import com.belvinix.schema.Serializer
import com.belvinix.schema.Update2
import com.belvinix.schema.UpdateBox
import com.belvinix.schema.User
import com.belvinix.schema.UserStatusUpdateSimple
import com.belvinix.schema.UserSetting
import com.belvinix.schema.UserStatusUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.get
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import com.belvinix.AndroidUtilities
import com.belvinix.DownloadController
import com.belvinix.Session
import com.belvinix.Storage
import com.belvinix.schema.ChatFullInfo
import com.belvinix.schema.DialogsBox
import com.belvinix.schema.PairBox
import com.belvinix.schema.SetIntValue
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.ArrayList
import java.util.HashMap

class SyncController : CoroutineRpcClient() {
    /**
     * Both gateways are resolved from Koin on first use, and the lookup is synchronized, so
     * concurrent first calls get the same instance.
     */
    private val localRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<LocationGateway>(LocationGateway::class.java) }
    private val dialogStorage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<ChatCacheGateway>(ChatCacheGateway::class.java) }

    /**
     * Guards pendingUpdates. kotlinx Mutex is not reentrant, so code that can run while
     * processUpdatesQueue holds it must not call lock again.
     */
    private val mutex = Mutex()
    /**
     * Set while resetDialogs runs, so that a second call returns at once instead of resetting
     * twice. Every exit path of resetDialogs clears it.
     */
    private var dialogsResetting = false
    /**
     * True while a startSync job runs. While it is set, startSync returns early and a timed-out
     * gap is queued rather than starting another sync.
     */
    private var updating = false
    /**
     * A value of 0 or less means not loaded yet: fetchLocalUpdatesState reads the stored state
     * only in that case.
     */
    internal var pts = 0
    internal var qts = 0
    /**
     * Time in milliseconds when the oldest unresolved global gap was first queued. A value of 0
     * means nothing is waiting.
     */
    private var queueWaitStart = 0L
    /**
     * Global updates waiting for a gap to fill. The list is null until the first gap is queued.
     */
    private var pendingUpdates: ArrayList<AlbumCoverParser>? = null
    /**
     * Last applied pts per room. A missing key reads as 0, which every caller treats as unknown.
     */
    val roomPts = SparseIntArray()
    /**
     * For a room marked true, an expired wait in processUpdatesInternal never forces a room sync,
     * so its updates keep queuing. resyncRoom deletes the mark.
     */
    var roomBlocked = SparseBooleanArray()
        private set
    /**
     * Per-room counterpart of queueWaitStart. A missing entry means no wait has started for that
     * room.
     */
    val roomWaitStarts = SparseArray<Long>()
    /**
     * Per-room updates held back by a gap, keyed by room id.
     */
    val roomUpdateQueues = SparseArray<ArrayList<AlbumCoverParser>>()

    /**
     * Carries only pts, ptsCount and optionally roomId. When processUpdatesInternal reaches it, it
     * overwrites the global pts (roomId 0) or that room's pts.
     */
    class GapUpdate : AlbumCoverParser() {
        override fun serialize(stream: Serializer) {
            // Local-only marker update; nothing is written
        }
    }

    /**
     * On the main thread the block is posted to the worker queue and the call returns before the
     * block runs. On any other thread the caller blocks until the block finishes.
     */
    private fun runSafely(block: suspend CoroutineScope.() -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Utilities.workerQueue.post(Runnable {
                runBlocking {
                    block()
                }
            })
        } else {
            runBlocking {
                block()
            }
        }
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it logs the change and passes the flag
     * to NetworkManager as the foreground state.
     */
    private fun setUpdating(isUpdating: Boolean) {
        if (updating == isUpdating) return

        updating = isUpdating
        val type = isUpdating.toString()
        FileLog.log("Sync", "Set is updating: $type")
        FileLog.write("Set is updating: $type")
        NetworkManager.getInstance().setForegroundState(isUpdating)
    }

    /**
     * Result of getUpdateState: HOLE means updates are missing before this one, OVERDUE means it
     * is already covered, and NORMAL means it continues the current pts exactly.
     */
    private enum class UpdateState {
        HOLE,
        OVERDUE,
        NORMAL
    }

    /**
     * Retries at once by calling itself for every CodedException other than 401. It therefore
     * returns only on success, and it rethrows a 401 and any other exception type.
     */
    internal suspend fun fetchServerUpdatesState(): UpdatesState {
        return try {
            localRepository.getLocation()
        } catch (e: CodedException) {
            if (e.code == 401) {
                throw e
            }

            fetchServerUpdatesState()
        }
    }

    /**
     * Applies a pts/count report that carries no update payload, running it through runSafely.
     */
    fun processNewSyncParams(ptsNew: Int, count: Int) {
        runSafely {
            processNewSyncParamsInternal(ptsNew, count)
        }
    }

    /**
     * A ptsNew of -1 is ignored. Example with pts 100: count 3 and ptsNew 103 is applied at once,
     * and qts becomes the server time. ptsNew 100 is a no-op. ptsNew 110 either starts a sync,
     * when not updating and a wait is already over 1500 ms old, or is queued as a GapUpdate.
     */
    private suspend fun processNewSyncParamsInternal(ptsNew: Int, count: Int) {
        if (ptsNew == -1) return

        fetchLocalUpdatesState()
        FileLog.log("Sync", "Process new sync with PTS = $ptsNew, COUNT = $count. Current PTS = $pts")

        if (pts + count == ptsNew) {
            FileLog.log("Sync", "Apply PTS = $ptsNew")
            pts = ptsNew
            qts = NetworkManager.getInstance().serverTime
            saveLocalState(pts, qts)
            return
        }

        if (pts == ptsNew) {
            return
        }

        if (!updating && queueWaitStart != 0L && abs(System.currentTimeMillis() - queueWaitStart) > 1500) {
            startSync()
            return
        }

        FileLog.log("Sync", "Add update to query with PTS = $ptsNew, COUNT = $count")

        if (queueWaitStart == 0L) {
            queueWaitStart = System.currentTimeMillis()
        }

        // Inside apply, pts and ptsCount refer to the GapUpdate's own fields, not this
        // controller's. Once processUpdatesQueue reaches this update as NORMAL, it sets the global
        // pts to ptsNew.
        val update = GapUpdate().apply {
            pts = ptsNew
            ptsCount = count
        }
        mutex.lock()
        try {
            if (pendingUpdates == null) {
                pendingUpdates = arrayListOf()
            }
            pendingUpdates?.add(update)
        } finally {
            mutex.unlock()
        }
    }

    fun processRoomUpdatesQueue(roomId: Int) {
        runSafely {
            processRoomUpdatesQueueInternal(roomId)
        }
    }

    /**
     * Drains one room's queue in pts order. A queue is discarded outright when it is empty or the
     * room pts is unknown (0), because there is no base to compare against.
     */
    private suspend fun processRoomUpdatesQueueInternal(roomId: Int) {
        val queue = roomUpdateQueues[roomId] ?: return
        val currentPts = roomPts[roomId]
        if (queue.isEmpty() || currentPts == 0) {
            roomUpdateQueues.remove(roomId)
            return
        }

        queue.sortWith(Comparator<AlbumCoverParser> { first, second -> first.pts.compareTo(second.pts) })
        var appliedUpdates = false
        var i = 0

        while (i < queue.size) {
            val queuedUpdate = queue[i]
            // roomPts is re-read on every pass because applying a NORMAL entry through
            // processUpdatesInternal advances it. Example: with room pts 50, an entry with pts 52
            // and count 2 is applied, and the next entry with pts 55 and count 2 becomes a HOLE at
            // 52.
            when (getUpdateState(queuedUpdate, roomPts[roomId])) {
                UpdateState.NORMAL -> {
                    processUpdatesInternal(queuedUpdate, true)
                    queue.removeAt(i)
                    appliedUpdates = true
                }
                UpdateState.HOLE -> {
                    // Defaults to 0, so a room with no recorded wait goes straight to a room sync.
                    val waitStart = roomWaitStarts[roomId, 0L]
                    // The code keeps waiting if something was applied in this pass or the wait is
                    // at most 1500 ms old. Progress restarts the clock so that the remaining gap
                    // gets a fresh 1500 ms.
                    if (waitStart != 0L && (appliedUpdates || abs(System.currentTimeMillis() - waitStart) <= 1500)) {
                        FileLog.log("Sync", "Hole in room with ID $roomId updates queue - will wait more time")
                        if (appliedUpdates) {
                            roomWaitStarts.put(roomId, System.currentTimeMillis())
                        }
                        return
                    }

                    // The queue is dropped before the room sync is requested, because the sync is
                    // expected to supply what the queue held.
                    FileLog.log("Sync", "Hole in room with ID $roomId updates queue - start sync")
                    roomWaitStarts.remove(roomId)
                    roomUpdateQueues.remove(roomId)
                    ChatActivityLauncher.getInstance().syncRoom(roomId)
                    return
                }
                else -> {
                    // OVERDUE entries are dropped without applying. i is not advanced because
                    // removeAt shifts the list.
                    queue.removeAt(i)
                }
            }
        }

        roomUpdateQueues.remove(roomId)
        roomWaitStarts.remove(roomId)
        FileLog.log("Sync", "Updates room $roomId queue proceed - OK")
    }

    /**
     * Pass true when the caller will drain the room and global queues itself, or must not trigger
     * them.
     */
    fun processUpdates(updates: AlbumCoverParser, skipUpdateQueues: Boolean) {
        runSafely {
            processUpdatesInternal(updates, skipUpdateQueues)
        }
    }

    /**
     * Declaration order matters: the batch sort in processUpdatesInternal compares these values,
     * so USER updates come first and UNKNOWN updates come last.
     */
    enum class UpdateOwner {
        USER,
        ROOM,
        UNKNOWN
    }

    internal fun classifyUpdate(update: Update2): UpdateOwner {
        return when (update) {
            is UserStatusUpdate, is UserStatusUpdateSimple, is IdsContainer, is UpdateBox, is PeerRange, is IntListResult -> UpdateOwner.USER
            is UserSetting, is UpdateIdList -> UpdateOwner.ROOM
            else -> UpdateOwner.UNKNOWN
        }
    }

    /**
     * For UserSetting the room id is read from privacy.media.accessHash. Every other update type
     * uses its own roomId field.
     */
    private fun getUpdateRoomId(update: Update2): Int {
        return when (update) {
            is UserSetting -> update.privacy.media.accessHash
            else -> update.roomId
        }
    }

    /**
     * OVERDUE is checked first. With currentPts 100, pts 100 gives OVERDUE, pts 102 with count 2
     * gives NORMAL, and pts 105 with count 2 gives HOLE.
     */
    private fun getUpdateState(update: AlbumCoverParser, currentPts: Int): UpdateState {
        return when {
            update.pts <= currentPts -> UpdateState.OVERDUE
            currentPts + update.ptsCount == update.pts -> UpdateState.NORMAL
            else -> UpdateState.HOLE
        }
    }

    private fun applyUpdates(
        updates: ArrayList<Update2>,
        users: ArrayList<User>,
        rooms: ArrayList<Room>,
        albums: ArrayList<Album>
    ) {
        ChatActivityLauncher.getInstance().applyUpdates(updates, users, rooms, albums, false)
    }

    /**
     * For a MixedVector, the batch is split into contiguous chunks. USER chunks are checked
     * against the global pts and ROOM chunks against their room's pts, and each chunk is applied,
     * queued, or marked for sync. Consumed entries are removed from the batch, and whatever
     * remains is applied at the end. Unless skipUpdateQueues is set, the method then drains the
     * queues, and it always saves state.
     */
    private suspend fun processUpdatesInternal(update: AlbumCoverParser, skipUpdateQueues: Boolean) {
        fetchLocalUpdatesState()

        // Set when a global gap has already waited more than 1500 ms. startSync then replaces
        // processUpdatesQueue at the end.
        var sync = false
        // Rooms whose gap wait expired. Their queues get a room sync instead of another drain
        // attempt.
        var forceSyncRooms: ArrayList<Int>? = null
        when (update) {
            is MixedVector -> {
                // Wait until the storage queue has handled pending work
                suspendCoroutine<Unit> { continuation ->
                    MessagesController.getInstance().storageQueue.post(Runnable {
                        continuation.resume(Unit)
                    })
                }

                // User updates first, then room updates grouped by room, each ordered by pts
                update.updates.sortWith(Comparator<Update2> { first, second ->
                    val firstOwner = classifyUpdate(first)
                    val secondOwner = classifyUpdate(second)
                    when {
                        firstOwner != secondOwner -> firstOwner.compareTo(secondOwner)
                        firstOwner == UpdateOwner.ROOM && getUpdateRoomId(first) != getUpdateRoomId(second) ->
                            getUpdateRoomId(first).compareTo(getUpdateRoomId(second))
                        else -> first.pts.compareTo(second.pts)
                    }
                })

                // After each consumed entry, removeAt(i--) followed by i++ keeps i on the same
                // index, which now holds the next unprocessed update.
                var i = 0
                while (i < update.updates.size) {
                    val upd = update.updates[i]
                    when (classifyUpdate(upd)) {
                        UpdateOwner.USER -> {
                            val vector = MixedVector().apply {
                                this.updates.add(upd)
                                pts = upd.pts
                                ptsCount = upd.ptsCount
                            }

                            // Merges following updates that continue this one without a gap, e.g.
                            // pts 103 then pts 105 with ptsCount 2; the vector keeps the pts of
                            // the last merged update and the summed ptsCount. j is not advanced
                            // because removeAt shifts the list.
                            var j = i + 1
                            while (j < update.updates.size) {
                                val upd2 = update.updates[j]
                                if (vector.pts + upd2.ptsCount == upd2.pts) {
                                    vector.updates.add(upd2)
                                    vector.pts = upd2.pts
                                    vector.ptsCount += upd2.ptsCount
                                    update.updates.removeAt(j)
                                } else {
                                    break
                                }
                            }

                            // Example with pts 100: a chunk with pts 102 and count 2 is applied
                            // and pts becomes 102. A chunk with pts 100 is dropped silently. A
                            // chunk with pts 105 and count 2 is a gap.
                            if (pts + vector.ptsCount == vector.pts) {
                                applyUpdates(vector.updates, update.users, update.rooms, update.albums)
                                pts = vector.pts
                            } else if (pts != vector.pts) {
                                FileLog.log("Sync", "$upd need get diff, current pts = $pts, new pts = ${vector.pts}, count = ${vector.ptsCount}")

                                // This is the same 1500 ms rule used in
                                // processNewSyncParamsInternal.
                                if (!updating && queueWaitStart != 0L && abs(System.currentTimeMillis() - queueWaitStart) > 1500) {
                                    sync = true
                                } else {
                                    if (queueWaitStart == 0L) {
                                        queueWaitStart = System.currentTimeMillis()
                                    }

                                    // tryLock is used because this code runs inside
                                    // processUpdatesQueue, which already holds the mutex, through
                                    // processUpdatesInternal(queuedUpdate, true). A plain lock
                                    // there would suspend forever. The lock is released only if
                                    // this call acquired it.
                                    val acquiredLock = mutex.tryLock()
                                    FileLog.log("Sync", "Add to query")
                                    if (pendingUpdates == null) {
                                        pendingUpdates = arrayListOf()
                                    }
                                    pendingUpdates?.add(vector)
                                    if (acquiredLock) {
                                        mutex.unlock()
                                    }
                                }
                            }
                            update.updates.removeAt(i--)
                        }
                        UpdateOwner.ROOM -> {
                            val roomId = getUpdateRoomId(upd)
                            // This is the room's pts. If it is not cached, it is read from
                            // storage, and any failure counts as unknown (0).
                            var distance = roomPts[roomId]
                            var roomNotFound = false
                            if (distance == 0) {
                                distance = try {
                                    localRepository.getDistance(roomId)
                                } catch (e: Exception) {
                                    0
                                }
                            }

                            // When the pts is still unknown but the room is known in
                            // ChatController or arrives in this batch, the room is refreshed and
                            // the chunk is skipped. When the room is found nowhere, the chunk is
                            // compared against 0.
                            if (distance != 0) {
                                roomPts.put(roomId, distance)
                            } else {
                                val room = ChatController.getInstance().findRoom(roomId)
                                if (room == null) {
                                    val loadedRoom = update.rooms.firstOrNull { it.id == roomId }
                                    if (loadedRoom != null) {
                                        ChatActivityLauncher.getInstance().updateRoom(loadedRoom, 0L)
                                        roomNotFound = true
                                    }
                                } else {
                                    ChatActivityLauncher.getInstance().updateRoom(room, 0L)
                                    roomNotFound = true
                                }
                            }

                            val vector = MixedVector().apply {
                                updates.add(upd)
                                pts = upd.pts
                                ptsCount = upd.ptsCount
                            }

                            // The sort grouped ROOM updates by room id, so merging stops at the
                            // first update from a different room or at a pts gap.
                            var j = i + 1
                            while (j < update.updates.size) {
                                val upd2 = update.updates[j]
                                if (classifyUpdate(upd2) == UpdateOwner.ROOM && roomId == getUpdateRoomId(upd2)) {
                                    if (vector.pts + upd2.ptsCount == upd2.pts) {
                                        vector.updates.add(upd2)
                                        vector.pts = upd2.pts
                                        vector.ptsCount += upd2.ptsCount
                                        update.updates.removeAt(j)
                                    } else {
                                        break
                                    }
                                } else {
                                    break
                                }
                            }

                            if (!roomNotFound) {
                                // An applied chunk advances the room pts both in memory and in
                                // storage through updateLocation.
                                if (distance + vector.ptsCount == vector.pts) {
                                    applyUpdates(vector.updates, update.users, update.rooms, update.albums)
                                    roomPts.put(roomId, vector.pts)
                                    localRepository.updateLocation(roomId, vector.pts)
                                } else if (distance != vector.pts) {
                                    FileLog.log("Sync", "$upd need get room diff, current PTS = $distance, update PTS = ${vector.pts}, count = ${vector.ptsCount}, roomId = $roomId")

                                    val waitStart = roomWaitStarts[roomId]
                                    var addToQueue = true
                                    // The first gap only starts the wait and queues the chunk. A
                                    // later gap on an unblocked room whose wait is over 1500 ms
                                    // old marks the room for sync instead of queuing.
                                    if (!roomBlocked[roomId] && waitStart != null) {
                                        if (abs(System.currentTimeMillis() - waitStart) > 1500) {
                                            if (forceSyncRooms == null) {
                                                forceSyncRooms = arrayListOf()
                                            }
                                            if (!forceSyncRooms.contains(roomId)) {
                                                forceSyncRooms.add(roomId)
                                            }
                                            addToQueue = false
                                        }
                                    }

                                    if (addToQueue) {
                                        if (waitStart == null) {
                                            roomWaitStarts.put(roomId, System.currentTimeMillis())
                                        }
                                        FileLog.log("Sync", "Add to query")
                                        var queue = roomUpdateQueues[roomId]
                                        if (queue == null) {
                                            queue = arrayListOf()
                                            roomUpdateQueues.put(roomId, queue)
                                        }
                                        queue.add(vector)
                                    }
                                }
                            } else {
                                FileLog.log("Sync", "Need load unknown room = $roomId")
                            }

                            update.updates.removeAt(i--)
                        }
                        else -> {
                            // UNKNOWN sorts last, so every remaining update is unknown. They all
                            // stay in the batch for the final applyUpdates call.
                            break
                        }
                    }
                    i++
                }

                // Whatever is left (unknown updates and those after them) is applied as is
                applyUpdates(update.updates, update.users, update.rooms, update.albums)
            }
            is GapUpdate -> {
                // A non-zero roomId comes from resyncRoom and sets that room's pts in memory and
                // storage. Otherwise the GapUpdate came from processNewSyncParamsInternal and sets
                // the global pts.
                if (update.roomId != 0) {
                    roomPts.put(update.roomId, update.pts)
                    localRepository.updateLocation(update.roomId, update.pts)
                } else {
                    pts = update.pts
                }
            }
        }

        // Queue processors call this with true, which keeps them from re-entering each other while
        // they drain.
        if (!skipUpdateQueues) {
            var queueIndex = 0
            // The size is re-read on every check because processRoomUpdatesQueueInternal removes
            // entries from roomUpdateQueues.
            while (queueIndex < roomUpdateQueues.size()) {
                val roomId = roomUpdateQueues.keyAt(queueIndex++)
                if (forceSyncRooms != null && forceSyncRooms.contains(roomId)) {
                    ChatActivityLauncher.getInstance().syncRoom(roomId)
                } else {
                    processRoomUpdatesQueueInternal(roomId)
                }
            }

            if (sync) {
                startSync()
            } else {
                processUpdatesQueue()
            }
        }

        // Runs on every call, including after a GapUpdate or a batch that changed nothing, so the
        // stored state matches the in-memory pts and qts.
        saveLocalState(pts, qts)
    }

    /**
     * The mutex is held for the whole drain. Entries are applied in pts order through
     * processUpdatesInternal with skipUpdateQueues set, which advances pts. OVERDUE entries are
     * dropped. A HOLE either waits or clears the queue and starts a sync, using the same 1500 ms
     * and progress rules as the room queue.
     */
    private suspend fun processUpdatesQueue() {
        mutex.lock()
        try {
            if (pendingUpdates == null || pendingUpdates!!.isEmpty()) {
                queueWaitStart = 0L
                return
            }

            pendingUpdates!!.sortWith(Comparator<AlbumCoverParser> { first, second -> first.pts.compareTo(second.pts) })
            var isSet = false
            var i = 0
            while (i < pendingUpdates!!.size) {
                val queuedUpdate = pendingUpdates!![i]
                when (getUpdateState(queuedUpdate, pts)) {
                    UpdateState.NORMAL -> {
                        processUpdatesInternal(queuedUpdate, true)
                        pendingUpdates!!.removeAt(i)
                        isSet = true
                    }
                    UpdateState.HOLE -> {
                        if (queueWaitStart != 0L && (isSet || abs(System.currentTimeMillis() - queueWaitStart) <= 1500)) {
                            FileLog.log("Sync", "Hole in updates queue - will wait more time")
                            if (isSet) {
                                queueWaitStart = System.currentTimeMillis()
                            }
                            return
                        }

                        FileLog.log("Sync", "Hole in updates queue - start sync")
                        // The wait clock restarts at the moment the sync is requested, not at 0.
                        queueWaitStart = System.currentTimeMillis()
                        pendingUpdates!!.clear()
                        startSync()
                        return
                    }
                    else -> {
                        pendingUpdates!!.removeAt(i)
                    }
                }
            }

            // Reached only when every entry was applied or dropped, so no global gap remains.
            queueWaitStart = 0L
            pendingUpdates!!.clear()
            FileLog.log("Sync", "Updates queue proceed - OK")
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Runs on the main dispatcher, while the map building and the loadDialogs wait move to the
     * default dispatcher. The method rebuilds the dialog list from dialogStorage.getChatList,
     * updates the read markers, and replaces the cached dialogs and messages with the new set.
     */
    internal suspend fun resetDialogs() {
        withContext(mainDispatcher) {
            if (dialogsResetting) return@withContext
            dialogsResetting = true

            // A failure here or in the block below clears dialogsResetting before rethrowing, so a
            // later call can try again.
            val dialogs = try {
                dialogStorage.getChatList()
            } catch (e: Throwable) {
                dialogsResetting = false
                throw e
            }
            val dialogMap = LongSparseArray<DialogInfo>()
            val messageMap = LongSparseArray<MessageObject>()
            val userMap = SparseArray<User>()
            val roomMap = SparseArray<Room>()

            try {
            withContext(defaultDispatcher) {
                for (index in dialogs.users.indices) {
                    val user = dialogs.users[index]
                    userMap.put(user.id, user)
                }

                for (index in dialogs.messages.indices) {
                    val room = dialogs.messages[index]
                    roomMap.put(room.id, room)
                }

                for (index in dialogs.chats.indices) {
                    val chat = dialogs.chats[index]
                    val messageObject = MessageBuilder(chat).build()
                    messageMap.put(messageObject.dialogId, messageObject)
                }

                for (index in dialogs.dialogs.indices) {
                    val dialog = dialogs.dialogs[index]
                    // A dialog without a peerId takes it from its peer: a user id stays positive
                    // and a room's accessHash is negated. For example, peerId 0 with accessHash 42
                    // gives -42. Dialogs still at 0 are skipped.
                    if (dialog.peerId == 0L) {
                        val peer = dialog.peer
                        if (peer != null) {
                            if (peer.peerId != 0) {
                                dialog.peerId = peer.peerId.toLong()
                            } else if (peer.accessHash != 0) {
                                dialog.peerId = -peer.accessHash.toLong()
                            }
                        }
                    }
                    if (dialog.peerId == 0L) {
                        continue
                    }

                    // A missing inbox read marker is filled from the views field of the dialog's
                    // message, when one was built.
                    if (dialog.readInboxMaxId == 0) {
                        val message = messageMap[dialog.peerId]
                        if (message != null) {
                            dialog.readInboxMaxId = message.message.views
                        }
                    }

                    // Negative ids are rooms. Frozen rooms are left out entirely, and for the
                    // others the room pts is taken from the dialog's folderId.
                    if (dialog.peerId < 0L) {
                        val room = roomMap[-dialog.peerId.toInt()]
                        if (room != null && room.isFrozen) {
                            continue
                        }
                        roomPts.put(-dialog.peerId.toInt(), dialog.folderId)
                    }

                    dialogMap.put(dialog.peerId, dialog)
                    dialogStorage.updateMessage(dialog.peerId, dialog.readInboxMaxId, false)
                    dialogStorage.updateMessage(dialog.peerId, dialog.readOutboxMaxId, true)
                }

                BitmapUtils.preload(dialogs.chats)
                for (index in dialogs.chats.indices) {
                    val chat = dialogs.chats[index]
                    chat.pinned = dialogStorage.countUnread(chat.date, chat.silent) < chat.flags
                }

                // Suspends until loadDialogs reports through ResumeAfterSyncCallback. A
                // synchronous throw and an onError call both resume with the exception.
                suspendCoroutine<Unit> { continuation ->
                    try {
                        MessagesController.getInstance().loadDialogs(dialogs, ResumeAfterSyncCallback(continuation))
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
            } catch (e: Throwable) {
                dialogsResetting = false
                throw e
            }

            // Cleared only after the whole load succeeded. Saving to the managers below does not
            // hold the flag.
            dialogsResetting = false
            ChatManager.getInstance().saveDialogs(dialogs.dialogs)
            UserRepository.getInstance().updateUsers(dialogs.users, false)
            ChatController.getInstance().updateRooms(dialogs.messages, false)

            withContext(defaultDispatcher) {
                // The entries of the previous dialog set are removed from chatMap, messageCache
                // and messageMap before the new set is stored, so no stale dialog survives the
                // reset.
                for (index in dialogStorage.pendingChats.indices) {
                    val dialog = dialogStorage.pendingChats[index]
                    if (dialog.peerId == 0L) continue

                    dialogStorage.chatMap.remove(dialog.peerId)
                    val message = dialogStorage.messageCache[dialog.peerId]
                    dialogStorage.messageCache.remove(dialog.peerId)
                    if (message != null) {
                        dialogStorage.messageMap.remove(message.messageKey)
                    }
                }

                dialogStorage.pendingChats.clear()
                for (index in 0 until dialogMap.size()) {
                    val peerId = dialogMap.keyAt(index)
                    val dialog = dialogMap.valueAt(index)
                    dialogStorage.pendingChats.add(dialog)
                    dialogStorage.chatMap.put(peerId, dialog)

                    val message = messageMap[dialog.peerId]
                    // A null message is stored too, so a dialog with no built message still has an
                    // entry in messageCache.
                    dialogStorage.messageCache.put(peerId, message)
                    if (message != null) {
                        dialogStorage.messageMap.put(message.messageKey, message)
                    }
                }

                ChatActivityLauncher.getInstance().refreshDialogs()
            }

            ChatActivityLauncher.getInstance().loadDialogs(0, 100, false)
            NotificationCenter.getInstance().post(NotificationCenter.dialogsLoaded)
        }
    }

    /**
     * qtsLocal is stored as the state's second field, and fetchLocalUpdatesState reads it back
     * through date.
     */
    internal suspend fun saveLocalState(ptsLocal: Int, qtsLocal: Int) {
        val updatesState = UpdatesState(ptsLocal, qtsLocal)
        localRepository.saveLocation(updatesState)
        FileLog.log("Sync", "UpdatesState saved to local storage: $updatesState")
    }

    /**
     * Bridges the DialogsCallback interface to a suspended coroutine. The Dialogs argument is
     * ignored, because the caller already holds the data it passed to loadDialogs.
     */
    private class ResumeAfterSyncCallback(
        @JvmField val continuation: Continuation<Unit>
    ) : DialogsCallback {
        override fun onResult(dialogs: Dialogs?) {
            continuation.resume(Unit)
        }

        override fun onError(error: CodedException) {
            continuation.resumeWithException(error)
        }
    }

    /**
     * A room queue with no recorded wait start reads as 0L, so its check always counts as expired.
     * The index is bounded by both the starting count and the current size, because processing
     * removes entries.
     */
    fun checkWaitTimeouts() {
        runSafely {
            val currentTime = System.currentTimeMillis()
            val queueCount = roomUpdateQueues.size()
            var index = 0
            while (index < queueCount && index < roomUpdateQueues.size()) {
                val roomId = roomUpdateQueues.keyAt(index)
                if (roomWaitStarts[roomId, 0L] + 1500L < currentTime) {
                    FileLog.log("Sync", "QUEUE ROOM $roomId UPDATES WAIT TIMEOUT - CHECK QUEUE")
                    processRoomUpdatesQueueInternal(roomId)
                }
                index++
            }

            if (queueWaitStart != 0L && queueWaitStart + 1500L < currentTime) {
                FileLog.log("Sync", "QUEUE UPDATES WAIT TIMEOUT - CHECK QUEUE")
                processUpdatesQueue()
            }
        }
    }

    /**
     * The queue and pendingUpdates clears go through runSafely. On the main thread they run later
     * on the worker, while the other fields reset at once.
     */
    fun cleanup() {
        setUpdating(false)
        pts = 0
        qts = 0
        dialogsResetting = false
        runSafely {
            roomUpdateQueues.clear()
            roomWaitStarts.clear()
            mutex.lock()
            try {
                pendingUpdates?.clear()
            } finally {
                mutex.unlock()
            }
        }
        queueWaitStart = 0L
        roomPts.clear()
        roomBlocked.clear()
        cancelJobs()
    }

    /**
     * Loads only when pts is not positive, so values already in memory are never overwritten by
     * storage. qts is taken from the stored date.
     */
    internal suspend fun fetchLocalUpdatesState() {
        if (pts > 0) return
        val updatesState = localRepository.getLatestLocation()
        FileLog.log("Sync", "UpdatesState got from local storage: $updatesState")
        pts = updatesState.pts
        qts = updatesState.date
    }

    /**
     * Logs the start and sets updating before launching the job. invokeOnCompletion then logs and
     * clears updating on success, failure or cancellation alike, so another startSync is possible
     * afterwards.
     */
    fun startSync(){
        if(updating)
            return
        FileLog.log("Sync","Sync start")
        FileLog.write("Sync start")
        setUpdating(true)
        launch(defaultDispatcher) {
            val state = fetchServerUpdatesState()
            FileLog.log("Sync", "UpdatesState got from server: $state")

            // A known local pts behind the server's is caught up through the difference from it.
            // A missing local pts means local dialogs cannot be trusted, so they are reset before
            // adopting the server state.
            if (pts != 0 && pts != state.pts) {
                syncInternal(pts, qts)
            } else if (pts == 0) {
                resetDialogs()
                pts = state.pts
                qts = state.date
            } else if (qts == 0) {
                qts = state.date
            }
            saveLocalState(pts, qts)
            // Drains whatever gaps were queued while the sync was running, now that pts reflects
            // the server.
            processUpdatesQueue()
        }.invokeOnCompletion { throwable ->
            if (throwable != null) {
                FileLog.error("Sync", throwable)
            }
            FileLog.log("Sync", "Sync was completed")
            FileLog.write("Sync was completed")
            setUpdating(false)
        }
    }

    /**
     * The parameters pts and date shadow the fields, so the fields are written through
     * this@SyncController. coroutineScope waits for every child launched here before returning.
     * Each ChatFullInfo or PairBox result calls this function again for the next difference, so
     * the call depth grows with the number of steps.
     */
    suspend fun syncInternal(pts: Int, date: Int) {
        coroutineScope {
            val syncMessage = "Sync with pts = $pts, date = $date."
            FileLog.debug("Sync", syncMessage)
            FileLog.write(syncMessage)

            val difference = localRepository.findNearby(pts, date).difference
            val diffMessage = "New messages = ${difference.newMessages.size}, new updates = ${difference.otherUpdates.size}."

            FileLog.debug("Sync", diffMessage)
            FileLog.write(diffMessage)

            when (difference) {
                is SetIntValue -> {
                    // Too many updates to apply: only the new pts is taken, nothing is stored, and
                    // saveLocalState below is skipped.
                    val lotsOfMessage = "A lots of updates. Apply a new pts = ${difference.pts}."
                    FileLog.write(lotsOfMessage)
                    withContext(mainDispatcher) {
                        this@SyncController.pts = difference.pts
                    }
                    // Leaves before any child job starts, so nothing else from this difference is
                    // applied or stored.
                    return@coroutineScope
                }
            }

            // For a DialogsBox, the dialog reset runs concurrently with the rest, and it is
            // awaited at the end so that its failure propagates.
            val dialogsJob = if (difference is DialogsBox) {
                async {
                    processDialogs(difference)
                }
            } else {
                null
            }

            // Skip room updates that are already covered by the known room pts
            if (difference.otherUpdates.isNotEmpty()) {
                var i = 0
                while (i < difference.otherUpdates.size) {
                    val upd = difference.otherUpdates[i]
                    if (classifyUpdate(upd) == UpdateOwner.ROOM) {
                        val roomId = getUpdateRoomId(upd)
                        var roomPts = this@SyncController.roomPts.get(roomId)
                        if (roomPts == 0) {
                            roomPts = try {
                                localRepository.getDistance(roomId)
                            } catch (e: Exception) {
                                0
                            }
                            if (roomPts != 0) {
                                this@SyncController.roomPts.put(roomId, roomPts)
                            }
                        }
                        // Example with a room pts of 40: an update with pts 40 or lower is
                        // removed, and one with pts 41 is kept. The i-- keeps the index after
                        // removeAt.
                        if (roomPts != 0 && upd.pts <= roomPts) {
                            difference.otherUpdates.removeAt(i)
                            i--
                        }
                    }
                    i++
                }
            }

            launch(mainDispatcher) {
                ChatActivityLauncher.getInstance().putUsersAndRooms(difference.users, difference.rooms)
            }

            // Suspends until the storage queue has stored the users and rooms, so the messages
            // processed below can refer to them.
            suspendCoroutine<Unit> { continuation ->
                Storage.getInstance().storageQueue.postRunnable {
                    Storage.getInstance().putUsersAndRooms(difference.users, difference.rooms)
                    continuation.resume(Unit)
                }
            }

            if (difference.newMessages.isNotEmpty()) {
                BitmapUtils.prepareMessages(difference.newMessages)
                val messagesByDialog = HashMap<Long, ArrayList<MessageObject>>()
                val pushMessages = ArrayList<MessageObject>()
                val clientUserId = Session.getUserId()
                for (message in difference.newMessages) {
                    // Resolve the dialog id from the peer
                    if (message.date == 0L) {
                        val peer = message.media
                        message.date = if (peer.accessHash != 0) {
                            -peer.accessHash.toLong()
                        } else {
                            if (peer.peerId == clientUserId) {
                                peer.peerId = message.fromId
                            }
                            peer.peerId.toLong()
                        }
                    }
                    if (message.date != 0L) {
                        val readMax = if (message.out) {
                            ChatActivityLauncher.getInstance().dialogs_read_outbox_max
                        } else {
                            ChatActivityLauncher.getInstance().dialogs_read_inbox_max
                        }
                        // Read markers are cached per dialog. On a miss the value is computed once
                        // through countUnread and stored back into the launcher's map.
                        var value = readMax[message.date]
                        if (value == null) {
                            value = dialogStorage.countUnread(message.date, message.out)
                            readMax[message.date] = value
                        }
                        // pinned stays true only for rooms (a negative id) or messages that were
                        // already pinned, and then only when the cached value is below the
                        // message's flags.
                        message.pinned = (message.date < 0L || message.pinned) && value < message.flags
                    }
                    // Messages in the dialog with the client's own id are forced to be outgoing
                    // and not pinned.
                    if (message.date == clientUserId.toLong()) {
                        message.pinned = false
                        message.out = true
                    }
                    val builder = MessageBuilder(message)
                    builder.setChat(dialogStorage.chatMap[message.date])
                    val obj = builder.build()
                    // Only incoming unread messages are collected in pushMessages. Every built
                    // message goes into its dialog's list.
                    if (!obj.isOut() && obj.isUnread()) {
                        pushMessages.add(obj)
                    }
                    var list = messagesByDialog[message.date]
                    if (list == null) {
                        list = ArrayList()
                        messagesByDialog[message.date] = list
                    }
                    list.add(obj)
                }
                dialogStorage.saveMessages(
                    difference.newMessages,
                    DownloadController.getInstance().getCurrentDownloadMask()
                )
                // Posted to the UI thread and not awaited, so syncInternal may advance and save
                // pts before the UI has processed these messages.
                AndroidUtilities.runOnUIThread {
                    ChatActivityLauncher.getInstance().processNewMessages(messagesByDialog, pushMessages, difference)
                }
            }

            if (difference.otherUpdates.isNotEmpty()) {
                applyUpdates(difference.otherUpdates, difference.users, difference.rooms, difference.albums)
            }

            // ChatFullInfo takes its state and fetches again. DialogsBox takes its intermediate
            // state and stops. PairBox changes only qts and fetches again from the same pts.
            when (difference) {
                is ChatFullInfo -> {
                    this@SyncController.pts = difference.state.pts
                    qts = difference.state.date
                    syncInternal(this@SyncController.pts, qts)
                }
                is DialogsBox -> {
                    this@SyncController.pts = difference.intermediateState.pts
                    qts = difference.intermediateState.date
                }
                is PairBox -> {
                    qts = difference.date
                    syncInternal(this@SyncController.pts, qts)
                }
            }

            // Saved after each level of the recursion, so an interruption keeps the latest step
            // already applied.
            saveLocalState(this@SyncController.pts, qts)

            dialogsJob?.await()
        }
    }

    /**
     * A DialogsBox difference reloads the dialogs list alongside the rest of syncInternal.
     */
    private suspend fun processDialogs(difference: DialogsBox) {
        // resetDialogs returns at once when a reset is already running.
        resetDialogs()
    }

    /**
     * Sets the room's pts through a GapUpdate, including the storage write and a drain of all
     * queues, and only then lifts the room's block. In the apply block, this.pts is needed because
     * the pts parameter shadows the update's field.
     */
    suspend fun resyncRoom(room: Int, pts: Int) {
        withContext(defaultDispatcher) {
            val update = GapUpdate().apply {
                roomId = room
                this.pts = pts
            }
            processUpdatesInternal(update, false)
            roomBlocked.delete(room)
        }
    }

}
