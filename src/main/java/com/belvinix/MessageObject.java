/*
 * Wraps one wire Message and derives what the screens need from it. The constructor copies the
 * text, dialog id, key, caption and photo sizes once; later changes to the wire message show up
 * only through the methods that read messageOwner each time. The media checks classify by the
 * runtime type of the media object: text, photo, album, contact, or a document. A document is
 * split by its first ChannelFullInfo attribute into voice, audio or plain file.
 */
package com.belvinix;

import com.belvinix.schema.ChannelFullInfo;
import com.belvinix.schema.ChatWrapper;
import com.belvinix.schema.DocumentAttribute;
import com.belvinix.schema.DocumentFull;
import com.belvinix.schema.MagicOnlyRequestA;
import com.belvinix.schema.Message;
import com.belvinix.schema.MessageMedia;
import com.belvinix.schema.MessageMediaVariant4;
import com.belvinix.schema.MessageMediaVariant7;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.SessionRequest;
import com.belvinix.schema.UpdateMessage;

import java.util.ArrayList;

/**
 * A message as the screens show it. messageOwner and message are the same wire message; its
 * local dialog id is the message's date field and its unread mark the pinned field.
 */
public class MessageObject {

    public Message messageOwner;
    public Message message;
    public MessageObject replyMessageObject;
    public CharSequence messageText;
    /**
     * The media's caption, if any.
     */
    public CharSequence caption;
    /**
     * A name shown in the reply quote instead of the quoted sender's.
     */
    public String customReplyName;
    public ArrayList<PhotoSize> photoThumbs = new ArrayList<>();
    public long dialogId;
    /**
     * The message id, the key of the message maps.
     */
    public int messageKey;

    public MessageObject(Message message) {
        this.messageOwner = message;
        this.message = message;
        this.messageText = message.text;
        // The int date field is widened to long, so a message with date 0 gets dialog 0.
        this.dialogId = message.date;
        this.messageKey = message.flags;
        if (message.entities != null) {
            this.caption = message.entities.caption;
            if (message.entities.photo != null) {
                // The sizes are copied into this object's own list, so adding to photoThumbs
                // leaves the wire photo's list untouched.
                photoThumbs.addAll(message.entities.photo.sizes);
            }
        }
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    public boolean isOutgoing() {
        return isOut();
    }

    public int getFromId() {
        return messageOwner.fromId;
    }

    public boolean isUnread() {
        return messageOwner.pinned;
    }

    public boolean isFromUser() {
        // Zero and negative sender ids count as not from a user.
        return messageOwner.fromId > 0;
    }

    public boolean isDocument() {
        // True for any attached document, including voice and audio, unlike isFile.
        return messageOwner.entities != null && messageOwner.entities.document != null;
    }

    /**
     * Which media a message holds, by the type of its MessageMedia: none (1787001) is text, 1787002
     * a photo, 1787004 a document (a voice or audio recording by its ChannelFullInfo attribute,
     * else a file), 1787006 a shared contact, 1787007 an album and 1787008 a photo of an album.
     */
    public boolean isText() {
        return messageOwner.entities == null || messageOwner.entities instanceof MagicOnlyRequestA;
    }

    public boolean isPhoto() {
        return messageOwner.entities instanceof SessionRequest;
    }

    public boolean isAlbum() {
        // An UpdateMessage media counts as an album only when it is not also a SessionRequest,
        // which isPhoto claims.
        return messageOwner.entities instanceof MessageMediaVariant7 || (messageOwner.entities instanceof UpdateMessage && !(messageOwner.entities instanceof SessionRequest));
    }

    /**
     * Media that destroys itself after a time.
     */
    public boolean isSecretMedia() {
        MessageMedia media = messageOwner.entities;
        // Text is never secret; any other media with a nonzero ttlSeconds is.
        return media != null && !isText() && media.ttlSeconds != 0;
    }

    public boolean isContact() {
        return messageOwner.entities instanceof ChatWrapper;
    }

    private ChannelFullInfo audioAttribute() {
        // Only a DocumentFull inside a MessageMediaVariant4 is inspected, and the first
        // ChannelFullInfo attribute wins.
        if (!(messageOwner.entities instanceof MessageMediaVariant4) || !(messageOwner.entities.document instanceof DocumentFull)) {
            return null;
        }
        for (DocumentAttribute attribute : messageOwner.entities.document.attributes) {
            if (attribute instanceof ChannelFullInfo) {
                return (ChannelFullInfo) attribute;
            }
        }
        return null;
    }

    public boolean isVoice() {
        ChannelFullInfo audio = audioAttribute();
        return audio != null && audio.voice;
    }

    public boolean isAudio() {
        ChannelFullInfo audio = audioAttribute();
        return audio != null && !audio.voice;
    }

    public boolean isFile() {
        // For a DocumentFull inside a MessageMediaVariant4, exactly one of isVoice, isAudio and
        // isFile is true.
        return messageOwner.entities instanceof MessageMediaVariant4 && messageOwner.entities.document instanceof DocumentFull && audioAttribute() == null;
    }

    /**
     * Stickers have no media type of their own on this wire.
     */
    public boolean isSticker() {
        return false;
    }

    public boolean isAnimatedSticker() {
        return false;
    }

    public boolean isReply() {
        // Either a linked MessageObject or the wire reply field is enough.
        return replyMessageObject != null || messageOwner.replyMessage != null;
    }
}
