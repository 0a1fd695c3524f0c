/*
 * Suspending report submissions, each tagged with a ReportReason: users and chats are addressed by
 * an int id, while messages need both a long chat id and a long message id.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.ReportReason;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ReportActionGateway {

    Object flagUser(int id, ReportReason reason, Continuation<? super Unit> cont);

    Object flagChat(int id, ReportReason reason, Continuation<? super Unit> cont);

    Object reportMessage(long chatId, long id, ReportReason reason, Continuation<? super Unit> cont);

    Object reportChatMessage(long chatId, long id, ReportReason reason, Continuation<? super Unit> cont);
}
