/*
 * Contract for a chat cache that pairs synchronous accessors for in-memory collections with
 * suspending operations that load, count and store chats and messages. The synchronous members
 * return maps, sparse arrays and lists keyed by chat or message ids. The suspending ones follow
 * Kotlin's continuation convention, returning either a result or a suspension marker.
 */
package com.belvinix.data.gateways;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.belvinix.MessageObject;
import com.belvinix.model.SyncParams;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Dialogs;
import com.belvinix.schema.Message;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public interface ChatCacheGateway {
    /**
     * Concurrent maps keyed by a long chat id, each holding an int count per chat.
     */
    ConcurrentHashMap<Long, Integer> getUnreadCounts();
    ConcurrentHashMap<Long, Integer> getReadCounts();
    void evict(long id);
    void clear();
    ArrayList<DialogInfo> getChats();
    ArrayList<DialogInfo> getPendingChats();
    SparseArray<MessageObject> getMessageMap();
    LongSparseArray<DialogInfo> getChatMap();
    LongSparseArray<MessageObject> getMessageCache();
    void removeChat(long id);
    boolean isCached(long id);

    Object getChatList(Continuation<? super Dialogs> cont);
    Object updateStatus(long id, int offset, Continuation<? super Unit> cont);
    Object fetchChat(long id, int offset, Continuation<? super SyncParams> cont);
    Object countUnread(long id, boolean counter, Continuation<? super Integer> cont);
    Object saveMessages(ArrayList<Message> messages, int toId, Continuation<? super Unit> cont);
    Object updateMessage(long id, int globalId, boolean archive, Continuation<? super Unit> cont);
}
