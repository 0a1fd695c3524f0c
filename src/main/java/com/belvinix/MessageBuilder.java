/*
 * Wraps one wire message and an optional chat, and fills in the dialog before the MessageObject is
 * made.
 */
package com.belvinix;

import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Message;

/**
 * Builds a MessageObject from a wire message; a message that has no dialog yet takes the one of
 * the chat it is set to.
 */
public class MessageBuilder {

    private final Message message;
    private DialogInfo chat;

    public MessageBuilder(Message message) {
        this.message = message;
    }

    public MessageBuilder setChat(DialogInfo chat) {
        this.chat = chat;
        return this;
    }

    public MessageObject build() {
        // date holds the local dialog id, so a zero date is replaced by the chat's peerId (peerId
        // 42 gives dialogId 42). This changes the passed message itself.
        if (message.date == 0 && chat != null) {
            message.date = chat.peerId;
        }
        return new MessageObject(message);
    }
}
