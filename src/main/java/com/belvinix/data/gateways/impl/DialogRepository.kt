package com.belvinix.data.gateways.impl

import android.database.Cursor
import android.util.LongSparseArray
import android.util.SparseArray
import com.belvinix.MessageObject
import com.belvinix.Storage
import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.ChatCacheGateway
import com.belvinix.model.SyncParams
import com.belvinix.schema.AffectedMessages
import com.belvinix.schema.ChatReadMark
import com.belvinix.schema.CounterRecord
import com.belvinix.schema.DialogInfo
import com.belvinix.schema.Dialogs
import com.belvinix.schema.GetDialogsRequest
import com.belvinix.schema.Message
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.Peer
import com.belvinix.schema.ReadHistoryRequest
import com.belvinix.schema.ResultCallback
import com.belvinix.schema.StatusNotice
import com.belvinix.schema.TlObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Dialog and message sync state, backed by the local SQLite cache and the network.
 */
class DialogRepository(
    networkDispatcher: CoroutineDispatcher,
) : BaseNetworkRepository(networkDispatcher), ChatCacheGateway {


    private suspend fun remote() : Dialogs {
        val request = GetDialogsRequest()
        return withContext(networkDispatcher) {
            // The callback must resume exactly once. The catch covers a synchronous throw from
            // sendRequestWithRetry before any callback runs.
            suspendCoroutine<Dialogs> { cont ->
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        request, object : ResultCallback {
                            override fun onResult(response: TlObject?, error: StatusNotice?) {
                                // Server errors surface as CodedException carrying the notice's
                                // text and code.
                                if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                                else cont.resume(response as Dialogs)
                            }
                        }, 0
                    )
                } catch (e: Throwable) { cont.resumeWithException(e) }
            }
        }
    }

    private val dialogsInbox = ArrayList<DialogInfo>()
    private val dialogsOutbox = ArrayList<DialogInfo>()
    private val dialogMap = LongSparseArray<DialogInfo>()
    private val messageMap = LongSparseArray<MessageObject>()
    private val _messageMap = SparseArray<MessageObject>();
    /**
     * The map is created with initial capacity 100, load factor 1.0 and concurrency level 2.
     */
    private val inboxReadCounts:  ConcurrentHashMap<Long, Int> = ConcurrentHashMap(100, 1.0f, 2)
    private val outboxReadCounts: ConcurrentHashMap<Long, Int> = ConcurrentHashMap(100, 1.0f, 2)
    private val _dialogWindowChatIds: MutableSet<Long> = LinkedHashSet()

    /**
     * pendingChats and chats return the live backing lists, so changes made through them change
     * this repository's state.
     */
    override fun getPendingChats(): ArrayList<DialogInfo>
        = dialogsInbox

    override fun getChats(): ArrayList<DialogInfo>
        = dialogsOutbox

    override fun getChatMap(): LongSparseArray<DialogInfo>
        = dialogMap

    override fun getMessageCache(): LongSparseArray<MessageObject>
        = messageMap

    override fun getMessageMap(): SparseArray<MessageObject> = _messageMap

    val dialogsReadInboxMax: ConcurrentHashMap<Long, Int>
        get() = inboxReadCounts
    override fun getUnreadCounts() = dialogsReadInboxMax

    val dialogsReadOutboxMax: ConcurrentHashMap<Long, Int>
        get() = outboxReadCounts
    override fun getReadCounts() = dialogsReadOutboxMax

    override fun isCached(dialogId: Long) = _dialogWindowChatIds.contains(dialogId)
    override fun evict(dialogId: Long) {  _dialogWindowChatIds.remove(dialogId) }

    override fun removeChat(dialogId: Long) {
        _dialogWindowChatIds.add(dialogId)
    }

    override suspend fun updateMessage(dialogId: Long,  max:Int, out: Boolean) {
        val map = if(out) dialogsReadOutboxMax else dialogsReadInboxMax;
        // Read marks only move forward, and a missing entry counts as 0. Storing 5 over an
        // existing 8 leaves 8.
        map[dialogId]  = maxOf(map[dialogId] ?: 0, max);
    }

    override suspend fun updateStatus(dialogId: Long, maxId: Int) {
        // The in-memory mark is raised before the disk write, so it stays advanced even if the
        // write below fails.
        dialogsReadInboxMax[dialogId] = maxOf(dialogsReadInboxMax[dialogId] ?: 0,  maxId)

        withContext(Dispatchers.IO) {
            suspendCoroutine<Unit> { cont ->
                Storage.getInstance().getStorageQueue().postRunnable(Runnable {
                    var cursor: Cursor? = null
                    try {
                        val db = Storage.getInstance().getDatabase(true)
                        db.beginTransaction()
                        try {
                        // The bitwise OR sets bit 1 only on incoming rows at or below maxId whose
                        // state is 0 or 2. For example, 0 becomes 1 and 2 becomes 3, while rows
                        // already carrying bit 1 are skipped.
                        db.execSQL(
                            "UPDATE messages SET read_state = read_state | 1 WHERE uid = ? AND mid <= ? AND read_state IN(0,2) AND out = 0",
                            arrayOf(dialogId.toString(), maxId.toString())
                        )
                        cursor = db.rawQuery("SELECT inbox_max FROM dialogs WHERE did = ?", arrayOf(dialogId.toString()))
                        // A dialog with no row reads as 0, so maxId wins, and the following UPDATE
                        // then matches no rows.
                        val existingInbox = if (cursor.moveToFirst()) cursor.getInt(0) else 0
                        cursor.close(); cursor = null
                        val newInbox = maxOf(existingInbox, maxId)
                        db.execSQL(
                            "UPDATE dialogs SET unread_count = 0, unread_count_i = 0, inbox_max = ? WHERE did = ?",
                            arrayOf(newInbox.toString(), dialogId.toString())
                        )
                        // Both UPDATEs commit together only once this is reached.
                        db.setTransactionSuccessful()
                        } finally { db.endTransaction() }
                        cont.resume(Unit)
                    } catch (e: Exception) { cont.resumeWithException(e) }
                     finally { cursor?.close() }
                })
            }
        }
    }

    override suspend fun saveMessages(list: ArrayList<Message>, max: Int) {
        // An empty list returns without posting anything to the storage queue.
        if (list.isEmpty()) return
        withContext(Dispatchers.IO) {
            suspendCoroutine<Unit> { cont ->
                Storage.getInstance().getStorageQueue().postRunnable(Runnable {
                    try {
                        Storage.getInstance().putMessages(list, true, false, max)
                        cont.resume(Unit)
                    } catch (e: Throwable) { cont.resumeWithException(e) }
                })
            }
        }
    }

    override suspend fun fetchChat(dialogId: Long, maxId: Int): SyncParams {
        val peer : Peer
        // Negative dialog ids are sent negated through CounterRecord, and others are sent as-is
        // through ChatReadMark. For example, -42 is sent as 42. toInt keeps only the low 32 bits
        // of the id.
        if(dialogId < 0) CounterRecord().apply { accessHash = -dialogId.toInt() }.let { peer = it }
        else ChatReadMark().apply { peerId = dialogId.toInt() }.let { peer = it }
        val request = ReadHistoryRequest().apply {  this.peer = peer; this.maxId = maxId }
        val acc = withContext(networkDispatcher) {
            suspendCoroutine< AffectedMessages> { cont ->
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(
                        request, object : ResultCallback {
                            override fun onResult(response: TlObject?, error: StatusNotice?) {
                                if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                                else cont.resume(response as AffectedMessages)
                            }
                        }, 0
                    )
                } catch (e: Throwable) { cont.resumeWithException(e) }
            }

        }
         // Only messageId and pts from the server's AffectedMessages are passed back.
         return SyncParams(acc.messageId, acc.pts);
    }


    override suspend fun getChatList(): Dialogs = remote()

    override suspend fun countUnread(dialogId: Long, outbox: Boolean): Int {
        val map = if (outbox) dialogsReadOutboxMax else dialogsReadInboxMax
        val cached = map[dialogId]
        // A cached mark skips the database read. A dialog without a row caches 0, so later calls
        // return 0 until the mark is raised or cleared.
        if (cached != null) return cached

        val daoNow = withContext(Dispatchers.IO) {
            suspendCoroutine<Int> { cont ->
                Storage.getInstance().getStorageQueue().postRunnable(Runnable {
                    var cursor: Cursor? = null
                    try {
                        val db = Storage.getInstance().getDatabase(false)
                        cursor = if (outbox) {
                            db.rawQuery("SELECT outbox_max FROM dialogs WHERE did = ?", arrayOf(dialogId.toString()))
                        } else {
                            db.rawQuery("SELECT inbox_max FROM dialogs WHERE did = ?", arrayOf(dialogId.toString()))
                        }
                        cont.resume(if (cursor.moveToNext()) cursor.getInt(0) else 0)
                    } catch (e: Exception) { cont.resumeWithException(e) }
                    finally { cursor?.close() }
                })
            }
        }
        map[dialogId] = daoNow
        return daoNow
    }


    /**
     * The dialog lists and message maps are left as they are; only the window set and both
     * read-mark maps are emptied.
     */
    override fun clear() { _dialogWindowChatIds.clear(); dialogsReadInboxMax.clear(); dialogsReadOutboxMax.clear() }


}
