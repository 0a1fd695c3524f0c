/*
 * Sends user reports of messages, chats and users to the server. Each method builds its own
 * request, converting the ReportReason either through toProtoType or through numeric codes. It
 * then switches to the network dispatcher and suspends until the send callback resumes it. All
 * four sends compute send flags of 0, the Bool reply is awaited only to know the call finished,
 * and server errors surface as a thrown CodedException.
 */
package com.belvinix.data.gateways.impl

import com.belvinix.l7.error.CodedException
import com.belvinix.data.gateways.ReportActionGateway
import com.belvinix.model.ReportReason
import com.belvinix.schema.AbstractPayload
import com.belvinix.schema.BoolResult as Bool
import com.belvinix.schema.EmptyRequest
import com.belvinix.schema.FeedbackReportRequest
import com.belvinix.schema.ReadMarker
import com.belvinix.schema.LogoutMessage
import com.belvinix.schema.LongPairMessage
import com.belvinix.schema.NetworkManager
import com.belvinix.schema.NoneRequest
import com.belvinix.schema.ReportRoomRequest
import com.belvinix.schema.ResultCallback
import com.belvinix.schema.TimeSpan
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class SettingsRepository(
    networkDispatcher: CoroutineDispatcher,
) : BaseNetworkRepository(networkDispatcher), ReportActionGateway {
    /**
     * Picks the payload stored in FeedbackReportRequest.message: SPAM gives NoneRequest, ABUSE
     * gives LogoutMessage, and every other reason shares EmptyRequest, so new enum values fall
     * there without change.
     */
    private fun ReportReason.toProtoType(): AbstractPayload {
        return when (this) {
            ReportReason.SPAM -> {
                NoneRequest()
            }

            ReportReason.ABUSE -> {
                LogoutMessage()
            }

            else -> {
                EmptyRequest()
            }
        }
    }

    /**
     * Reports one message, carrying chatId and messageId as the first and second values of a
     * LongPairMessage in document.
     */
    override suspend fun reportMessage(
        chatId: Long,
        messageId: Long,
        reason: ReportReason
    ) {
        val msg = FeedbackReportRequest().apply {
            document = LongPairMessage().apply {
                firstValue = chatId
                secondValue = messageId
            }
            // 0x10 is OR'ed in together with document, so bits already on the new request are kept.
            // reportChatMessage pairs 0x2 with photo, and flagUser pairs 0x8 with value.
            flags = flags or 0x10
            message = reason.toProtoType()
        }
        withContext(networkDispatcher) {
            // disableRetry is true, so the local flags below start at 0 and stay 0 because
            // forceToPrimaryDc is false; this local is separate from msg.flags, which was set
            // inside apply.
            suspendCoroutine<Bool> { continuation ->
                val disableRetry = true
                val forceToPrimaryDc = false
                // request flags: 0x1 unless disableRetry, 0x2 when forceToPrimaryDc
                var flags = if (!disableRetry) 0x1 else 0
                if (forceToPrimaryDc) flags = flags or 0x2
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(msg, ResultCallback { response, error ->
                        if (error != null) {
                            // A server error becomes a CodedException with its text and code,
                            // which the caller of reportMessage receives as a throw.
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            continuation.resume(response as Bool)
                        }
                    }, flags)
                } catch (e: Throwable) {
                    // A synchronous failure of the send call is passed on through the continuation
                    // instead of escaping the suspendCoroutine block.
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Sends the same chatId and messageId as reportMessage but in a TimeSpan under photo, with id
     * taking chatId and accessHash taking messageId.
     */
    override suspend fun reportChatMessage(
        chatId: Long,
        messageId: Long,
        reason: ReportReason
    ) {
        val msg = FeedbackReportRequest().apply {
            photo = TimeSpan().apply {
                id = chatId
                accessHash = messageId
            }
            // 0x2 is set together with photo, where reportMessage sets 0x10 with document.
            flags = flags or 0x2
            message = reason.toProtoType()
        }
        withContext(networkDispatcher) {
            // This is the same send step as in reportMessage, with send flags of 0 and the Bool
            // reply discarded.
            suspendCoroutine<Bool> { continuation ->
                val disableRetry = true
                val forceToPrimaryDc = false
                // request flags: 0x1 unless disableRetry, 0x2 when forceToPrimaryDc
                var flags = if (!disableRetry) 0x1 else 0
                if (forceToPrimaryDc) flags = flags or 0x2
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(msg, ResultCallback { response, error ->
                        if (error != null) {
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            continuation.resume(response as Bool)
                        }
                    }, flags)
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Reports a user by putting userId in value and OR-ing 0x8 into the request flags; the reason
     * again goes through toProtoType.
     */
    override suspend fun flagUser(userId: Int, reason: ReportReason) {
        val msg = FeedbackReportRequest().apply {
            value = userId
            // 0x8 is set together with value.
            flags = flags or 0x8
            message = reason.toProtoType()
        }
        withContext(networkDispatcher) {
            suspendCoroutine<Bool> { continuation ->
                val disableRetry = true
                val forceToPrimaryDc = false
                // request flags: 0x1 unless disableRetry, 0x2 when forceToPrimaryDc
                var flags = if (!disableRetry) 0x1 else 0
                if (forceToPrimaryDc) flags = flags or 0x2
                try {
                    NetworkManager.getInstance().sendRequestWithRetry(msg, ResultCallback { response, error ->
                        if (error != null) {
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            continuation.resume(response as Bool)
                        }
                    }, flags)
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Uses ReportRoomRequest rather than FeedbackReportRequest, and chatId is written to the
     * ReadMarker's flags field, not to any send flag.
     */
    override suspend fun flagChat(chatId: Int, reason: ReportReason) {
        val msg = ReportRoomRequest().apply {
            report = ReadMarker().apply {
                flags = chatId
            }
            // The this. prefix is needed because the parameter reason shadows the request's
            // property inside apply; the codes 1, 2 and 3 split reasons the same way toProtoType
            // does, so any reason other than SPAM or ABUSE sends 3.
            this.reason = when (reason) {
                ReportReason.SPAM -> 1
                ReportReason.ABUSE -> 2
                else -> 3
            }
        }
        withContext(networkDispatcher) {
            suspendCoroutine<Bool> { continuation ->
                val disableRetry = true
                val forceToPrimaryDc = false
                // request flags: 0x1 unless disableRetry, 0x2 when forceToPrimaryDc
                var flags = if (!disableRetry) 0x1 else 0
                if (forceToPrimaryDc) flags = flags or 0x2
                try {
                    // This send step is identical to the other three methods; only the request
                    // object differs.
                    NetworkManager.getInstance().sendRequestWithRetry(msg, ResultCallback { response, error ->
                        if (error != null) {
                            continuation.resumeWithException(CodedException(error.text, error.code))
                        } else {
                            continuation.resume(response as Bool)
                        }
                    }, flags)
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }
}
