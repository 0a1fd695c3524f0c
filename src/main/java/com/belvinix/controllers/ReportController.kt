/*
 * Files user reports against comments, message media and rooms. Each method builds a Params object
 * from the reported item's ids and the reason, then runs the matching report use case in a
 * coroutine launched on getMainDispatcher(). Each use case comes lazily from Holder through Koin's
 * inject delegate. Only reportMessage reports an outcome: after a successful report it marks the
 * message outgoing, hands it to MessagesController, posts messageReceived and then calls back.
 */
package com.belvinix.controllers

import com.belvinix.MessageObject
import com.belvinix.MessagesController
import com.belvinix.NotificationCenter
import com.belvinix.holder.Holder.instance as Holder
import com.belvinix.model.ReportReason
import com.belvinix.report.interactor.ReportComment
import com.belvinix.report.interactor.ReportDocument
import com.belvinix.report.interactor.ReportPhoto
import com.belvinix.report.interactor.ReportRoom
import com.belvinix.schema.Comment
import com.belvinix.schema.Message
import com.belvinix.schema.MessageBundle
import com.belvinix.schema.Room
import com.belvinix.schema.UserFullBundle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.launch

object ReportController: CoroutineRpcClient(), KoinComponent {
    /**
     * Wraps the single message in a fresh UserFullBundle's chats list and passes that list to
     * putMessages with both flags true; no report request is made here.
     */
    private fun sendMessage(message: Message) {
        val bundle: MessageBundle = UserFullBundle()
        bundle.chats.add(message)
        val messagesController = MessagesController.getInstance()

        messagesController.putMessages(bundle.chats, true, true);
    }

    fun reportComment(
        comment: Comment,
        reason: ReportReason,
    ) {
        // A zero sender id leaves nothing to report, so the method returns without launching a
        // coroutine.
        if(comment.fromId == 0) {
            return
        }
        // The lazy delegate is first read inside the coroutine below, so the Koin lookup happens
        // there and not at this line.
        val reportGateway by Holder.inject<ReportComment>()
        launch(getMainDispatcher()) {
            val params = ReportComment.Params(
                comment.fromId,
                reason
            )
            reportGateway.execute(params)
        }
    }

    fun reportMessage(
        message: MessageObject,
        reason: ReportReason,
        callback: (result: Boolean, error: Throwable?) -> Unit
    ) {
        // This return and the two null-media returns below exit before callback is invoked, so the
        // caller gets no result in those cases.
        if(message.messageOwner.entities == null) {
            return
        }

        // Documents are reported by document id and access hash; any other message is treated as a
        // photo and reported by photoId and access hash.
        if(message.isDocument) {
            val document = message.messageOwner.entities.document ?: return
            val reportGateway by Holder.inject<ReportDocument>()
            launch(getMainDispatcher()) {
                try {
                    val params = ReportDocument.Params(
                        document.id,
                        document.accessHash,
                        reason
                    )
                    reportGateway.execute(params)
                    // The message is marked out = true only after execute returns without
                    // throwing, so a failed report leaves the message unchanged.
                    message.messageOwner.apply {
                        out = true
                    }
                    sendMessage(message.messageOwner)
                    NotificationCenter.getInstance().postNotification(
                        NotificationCenter.messageReceived,
                        message.messageOwner.date,
                        arrayListOf(message)
                    )
                    // Any exception in this try block reaches callback as false with the
                    // exception, including one from the local store or the notification after a
                    // successful report.
                    callback(true, null)
                } catch (ex: Exception) {
                    callback(false, ex)
                }
            }
        } else {
            val photo = message.messageOwner.entities.photo ?: return
            val reportGateway by Holder.inject<ReportPhoto>()
            launch(getMainDispatcher()) {
                try {
                    val params = ReportPhoto.Params(
                        photo.photoId,
                        photo.accessHash,
                        reason
                    )
                    reportGateway.execute(params)
                    // The photo branch follows the same success sequence as the document branch.
                    message.messageOwner.apply {
                        out = true
                    }
                    sendMessage(message.messageOwner)
                    NotificationCenter.getInstance().postNotification(
                        NotificationCenter.messageReceived,
                        message.messageOwner.date,
                        arrayListOf(message)
                    )
                    callback(true, null)
                } catch (ex: Exception) {
                    callback(false, ex)
                }
            }
        }
    }

    fun reportRoom(
        room: Room,
        reason: ReportReason
    ) {
        val reportGateway by Holder.inject<ReportRoom>()
        launch(getMainDispatcher()) {
            val params = ReportRoom.Params(
                room.id,
                reason
            )
            // Nothing catches an exception from execute here, and the caller gets no result either
            // way.
            reportGateway.execute(params)
        }
    }
}
