/*
 * Adapts user-related gateway calls to callback-based networking and a storage work queue, each
 * wrapped in suspendCoroutine. The wallet fetch, deleteUser's RewardCoins request and updateTags'
 * SetLanguages request run on the injected network dispatcher. Each of them maps callback errors
 * to CodedException. saveUsers instead serializes users into the local users table on the storage
 * queue. getUserId reads the current session user without any request.
 */
package com.belvinix.data.gateways.impl

import android.content.ContentValues
import android.text.TextUtils
import com.belvinix.SerializerFactory
import com.belvinix.Session
import com.belvinix.Storage
import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.UserGateway
import com.belvinix.model.Wallet
import com.belvinix.schema.BoolResult as Bool
import com.belvinix.schema.EmptyResult2
import com.belvinix.schema.UserStatusEmpty as FailResult2
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.OkResult2
import com.belvinix.schema.ResultCallback
import com.belvinix.schema.User
import com.belvinix.schema.UserStatus
import com.belvinix.protocol.dto.WalletBalance as UserWallet
import com.belvinix.q7.request.GetWallet
import com.belvinix.q7.request.RewardCoins
import com.belvinix.q7.request.SetLanguages
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class UserRepository(networkDispatcher: CoroutineDispatcher) : BaseNetworkRepository(networkDispatcher), UserGateway {

    override suspend fun getUserProfile(): Wallet {
         val wallet : UserWallet = withContext(networkDispatcher) {
            suspendCoroutine<UserWallet> { cont ->
                try {
                    // request flags: 0
                    NetworkManager.getInstance().sendRequestWithRetry(GetWallet(), ResultCallback { response, error ->
                        if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                        else cont.resume(response as UserWallet)
                    }, 0)
                } catch (e: Throwable) {
                    cont.resumeWithException(e)
                }
            }
        }

        // Only the balance is carried into the domain Wallet; any other response fields are
        // dropped.
        return Wallet(wallet.balance)
    }

    override suspend fun getUserId(): Int {
        // Falls back to 0 when there is no current user or when its photo or total is null.
        return  Session.getCurrentUser()?.photo?.total ?: 0
    }

    override suspend fun saveUsers(users: ArrayList<User>?)  {
        // A null or empty list returns before any thread switch, so no work is queued.
        if (users.isNullOrEmpty()) return
        withContext(Dispatchers.IO) {
            // Dispatchers.IO only hosts the suspension; the writes themselves run on the storage
            // queue, which resumes this continuation when done.
            suspendCoroutine<Unit> { cont ->
                Storage.getInstance().getQueue().postRunnable {
                    try {
                        val database = Storage.getInstance().getDatabase(true)
                        users.forEach { user->
                            val data = SerializerFactory.allocate(user.computeSize())
                            user.serialize(data)
                            val values = ContentValues()
                            values.put("uid", user.id)
                            values.put("name", user.buildSearchKey());

                            val status : UserStatus? = user.status;
                            // Known status subclasses are tagged with fixed kind codes on the
                            // user's own status object before storing. For example, an OkResult2
                            // is written as -101, and a null status is written as 0.
                            if (status is FailResult2) {
                                status!!.kind = -100
                            } else if (status is OkResult2) {
                                status!!.kind = -101
                            } else if (status is EmptyResult2) {
                                status!!.kind = -102
                            }
                            values.put("status", status?.kind ?: 0)
                            values.put("data", data.toBytes())
                            // replace issues INSERT OR REPLACE, so a row conflicting on a unique
                            // key is overwritten instead of rejected.
                            database.replace("users", null, values)
                        }
                        // Resumes only after every user is handled; an exception from any user
                        // ends the loop and resumes the caller with that exception instead.
                        cont.resume(Unit)
                    } catch (e: Exception) { cont.resumeWithException(e) }
                }
            }
        }
    }

    /**
     * Sends a RewardCoins request carrying the given id with flag 0 and discards the Bool
     * response.
     */
    override suspend fun deleteUser(id: Int) {
        withContext(networkDispatcher) {
            suspendCoroutine<Bool> { cont ->
                try {
                    // request flags: 0
                    NetworkManager.getInstance().sendRequestWithRetry(RewardCoins(id), ResultCallback { response, error ->
                        if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                        else cont.resume(response as Bool)
                    }, 0)
                } catch (e: Throwable) {
                    cont.resumeWithException(e)
                }
            }
        }
    }

    /**
     * The tag list goes out as a SetLanguages request; errors surface as CodedException, as in the
     * other network calls.
     */
    override suspend fun updateTags(tags: List<String>) {
         withContext(networkDispatcher) {
            suspendCoroutine<Bool> { cont ->
                try {
                    // request flags: 0
                    NetworkManager.getInstance().sendRequestWithRetry(SetLanguages(tags), ResultCallback { response, error ->
                        if (error != null) cont.resumeWithException(CodedException(error.text, error.code))
                        else cont.resume(response as Bool)
                    }, 0)
                } catch (e: Throwable) {
                    cont.resumeWithException(e)
                }
            }
        }
    }

    // Lower-cased "first last;;;username" key stored in the users table
    private fun User.buildSearchKey(): String {
        val b = StringBuilder()
        if (firstName?.isNotEmpty() == true) b.append(firstName)
        if (lastName?.isNotEmpty() == true) {
            // A space is added only between two present names. First "Ann", last "Lee" and
            // username "AL" give "ann lee;;;al", and with no names the key starts with ";;;".
            if (b.isNotEmpty()) b.append(" ")
            b.append(lastName)
        }
        b.append(";;;")
        if (!TextUtils.isEmpty(username)) b.append(username)
        // Lower-casing follows the device's default locale, so the same name can yield different
        // keys under different locales.
        return b.toString().lowercase(Locale.getDefault())
    }
}
