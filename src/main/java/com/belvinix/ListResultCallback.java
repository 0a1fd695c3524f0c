/*
 * Callback receiving a ChatListBase, used by ChatManager2.loadMessages for store loads.
 */
package com.belvinix;

import com.belvinix.schema.ChatListBase;

public interface ListResultCallback {
    void onResult(ChatListBase res);
}
