/*
 * Persists and fetches sync positions (pts and date) for the whole account and for single rooms,
 * using two kinds of work. Database work is posted as a runnable to the shared storage queue, and
 * the suspended coroutine is resumed from there with the result or the thrown exception. Network
 * work sends a request through NetworkManager on the network dispatcher and resumes from the
 * result callback. Local reads fall back to zeros when no row exists, so getLatestLocation
 * followed by findNearby works even on a fresh database.
 */
package com.belvinix.data.gateways.impl

import android.database.Cursor
import com.belvinix.Storage
import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.LocationGateway
import com.belvinix.model.Updates
import com.belvinix.model.UpdatesState
import com.belvinix.logging.FileLog
import com.belvinix.schema.GetDifferenceRequest
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.ResultCallback
import com.belvinix.schema.StatusNotice
import com.belvinix.schema.TlObject
import com.belvinix.schema.UpdatesDifference
import com.belvinix.schema.UpdatesStateRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The dispatcher goes to the base class, and the networkDispatcher used by getLocation and
 * findNearby comes from there, since a plain constructor parameter is not visible inside member
 * functions.
 */
internal class UpdatesRepository(networkDispatcher: CoroutineDispatcher)
    : BaseNetworkRepository(networkDispatcher), LocationGateway {

    /**
     * Writes a room's pts. The SQL runs on the storage queue thread, and the caller stays
     * suspended until that runnable resumes it, with Unit on success or with the caught exception.
     */
    override suspend fun updateLocation(dialogId: Int, pts: Int) {
        withContext(Dispatchers.IO) {
            suspendCoroutine<Unit> { continuation ->
                Storage.getInstance().storageQueue.postRunnable {
                    try {
                        // Rooms are kept in the dialogs table under their negated id
                        Storage.getInstance().getDatabase(true)
                            .execSQL("UPDATE dialogs SET pts = ? WHERE did = ?", arrayOf(pts.toString(), (-dialogId).toString()))
                        continuation.resume(Unit)
                    } catch (exception: Exception) {
                        continuation.resumeWithException(exception)
                    }
                }
            }
        }
    }

    /**
     * Fetches the current account-wide state from the network. An exception thrown while sending
     * resumes the coroutine just as a failed reply does.
     */
    override suspend fun getLocation(): UpdatesState {
        val request = UpdatesStateRequest()
        val response = withContext(networkDispatcher) {
            suspendCoroutine<com.belvinix.schema.UpdatesState> { continuation ->
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(request, object : ResultCallback {
                        override fun onResult(response: TlObject?, error: StatusNotice?) {
                            // run returns Unit, which is never null, so the elvis branch runs only
                            // when error is null. A notice with text and code becomes a
                            // CodedException carrying both.
                            error?.run {
                                continuation.resumeWithException(CodedException(text, code))
                            } ?: continuation.resume(response as com.belvinix.schema.UpdatesState)
                        }
                    }, 0)
                } catch (error: Throwable) {
                    continuation.resumeWithException(error)
                }
            }
        }
        // Only pts and date from the reply go into the model state, and any other fields are
        // dropped.
        return UpdatesState(response.pts, response.date)
    }

    /**
     * Only row 1 of params is updated, and seq and qts keep their stored values. If that row does
     * not exist, the UPDATE changes nothing and no error is raised.
     */
    override suspend fun saveLocation(state: UpdatesState) {
        withContext(Dispatchers.IO) {
            suspendCoroutine<Unit> { continuation ->
                Storage.getInstance().storageQueue.postRunnable {
                    try {
                        Storage.getInstance().getDatabase(true)
                            .execSQL("UPDATE params SET pts = ?, date = ? WHERE id = 1", arrayOf(state.pts.toString(), state.date.toString()))
                        continuation.resume(Unit)
                    } catch (error: Throwable) {
                        continuation.resumeWithException(error)
                    }
                }
            }
        }
    }

    override suspend fun getDistance(dialogId: Int): Int {
        return withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                Storage.getInstance().storageQueue.postRunnable {
                    // The cursor is declared outside try so that finally can close it even when
                    // the query or the read fails.
                    var cursor: Cursor? = null
                    try {
                        // This uses the same negated id as updateLocation, so room 42 is read from did
                        // -42. If there is no row, the result is 0.
                        cursor = Storage.getInstance().getDatabase(false)
                                .rawQuery("SELECT pts FROM dialogs WHERE did = ${-dialogId}", emptyArray())
                        continuation.resume(when {
                            cursor.moveToNext() -> cursor.getInt(0)
                            else -> 0
                        })
                    } catch (exception: Exception) {
                        continuation.resumeWithException(exception)
                    } finally {
                        cursor?.close()
                    }
                }
            }
        }
    }

    /**
     * Sends a difference request built from the caller's pts and date, usually the values from
     * getLatestLocation, and wraps the returned difference in the Updates model.
     */
    override suspend fun findNearby(pts: Int, date: Int) = Updates(withContext(networkDispatcher) {
        var request = GetDifferenceRequest()
        request.pts = pts
        request.date = date

        suspendCoroutine<UpdatesDifference> { continuation ->
            try {
                // Errors are handled as in getLocation, with the error checked first. The difference
                // is then wrapped in Updates.
                NetworkManager.getInstance().sendRequestWithRetry(request, object : ResultCallback {
                    override fun onResult(response: TlObject?, error: StatusNotice?) {
                        error?.run {
                            continuation.resumeWithException(CodedException(text, code))
                        } ?: continuation.resume(response as UpdatesDifference)
                    }
                }, 0)
            } catch (error: Throwable) {
                continuation.resumeWithException(error)
            }
        }
    })

    /**
     * Reads the stored account-wide state from row 1 of params. A missing row gives
     * UpdatesState(0, 0) and does not count as an error.
     */
    override suspend fun getLatestLocation() = withContext(Dispatchers.IO) {
        suspendCoroutine<UpdatesState> { continuation -> Storage.getInstance().storageQueue.postRunnable {
            var cursor: Cursor? = null
            val state = try {
                cursor = Storage.getInstance().getDatabase(false)
                        .rawQuery("SELECT seq, pts, date, qts FROM params WHERE id = 1", emptyArray())
                when {
                    // The query lists seq, pts, date and qts, so index 1 is pts and index 2 is
                    // date. A row (1, 5, 120, 1700, 3) gives UpdatesState(120, 1700).
                    cursor.moveToNext() -> UpdatesState(cursor.getInt(1), cursor.getInt(2))
                    else -> UpdatesState(0, 0)
                }
            } catch (exception: Exception) {
                FileLog.log(exception)
                // The params table may be missing: create it with a zeroed row
                try {
                    Storage.getInstance().getDatabase(true).apply {
                        execSQL("CREATE TABLE IF NOT EXISTS params(id INTEGER PRIMARY KEY, seq INTEGER, pts INTEGER, date INTEGER, qts INTEGER)")
                        execSQL("INSERT INTO params VALUES(1, 0, 0, 0, 0)")
                    }
                } catch (error: Exception) {
                    // Failures while creating the table or the row are only logged, so this method
                    // never resumes with an exception.
                    FileLog.log(error)
                }

                UpdatesState(0, 0)
            } finally {
                cursor?.close()
            }

            // Resuming happens after finally has closed the cursor, and it happens exactly once on
            // every path, with either the read state or zeros.
            continuation.resume(state)
        } }
    }
}
