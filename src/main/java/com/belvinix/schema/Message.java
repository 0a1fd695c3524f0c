/*
 * Abstract base for message types. It holds the shared message fields and a parse factory that
 * maps three constructor ids to ProfileSettings, ChannelConfig or HandshakeInfo, then lets the
 * chosen object deserialize the rest of the stream.
 */
package com.belvinix.schema;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Message extends TlObject {

    public boolean out;

    public boolean mentioned;

    public boolean edited;

    public boolean legacy;

    public boolean silent;

    public boolean pinned;

    public boolean fromScheduled;

    public int fromId;

    public boolean post;

    public int replyTo;

    public int viaBot;

    public long date;

    public int editDate;

    public long randomId;

    public Message replyMessage;

    public HashMap<String, String> entitiesMap;

    public MessageMedia entities;

    public Peer media;

    public MessageAction markup;

    public int fwdFrom = 0;

    public int postAuthor = 0;

    public String text;

    public ArrayList<MessageEntity> extras;

    public int ttlPeriod;

    public int views;

    public int flags;

    public String label = "";

    /**
     * extras is created empty so subclasses can add entities without checking for null.
     */
    public Message() {
        extras = new ArrayList<>();
    }

    public static Message parse(Serializer reader, int magic, boolean strict) {
        Message obj = null;
        switch (magic) {
            case 0x000f6951:
                obj = new ProfileSettings();
                break;
            case 0x000f6952:
                obj = new ChannelConfig();
                break;
            case 0x000f6953:
                obj = new HandshakeInfo();
                break;
        }
        // On an unknown id, strict mode throws; otherwise null is returned and no bytes after the
        // id are consumed, so the caller must treat the stream position with care.
        if (obj == null) {
            if (strict)
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Message", magic));
            return null;
        }
        obj.deserialize(reader, strict);
        return obj;
    }
}
