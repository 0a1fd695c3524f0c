/*
 * Paging counters and four lists live in this shared base. The static parse picks one of three
 * subclasses by type number and then lets that subclass read its own fields.
 */
package com.belvinix.schema;

import java.util.ArrayList;

/**
 * Base type of the DTO.Messages variants, built by {@link #parse} from their magic.
 */
public abstract class MessageBundle extends TlObject {

    public int pageNumber;
    public int pageSize;
    public int totalCount;
    /**
     * The lists start empty rather than null, so callers can add to them straight away.
     */
    public ArrayList<Message> chats = new ArrayList<>();
    public ArrayList<Room> users = new ArrayList<>();
    public ArrayList<User> messages = new ArrayList<>();
    public ArrayList<Album> dialogs = new ArrayList<>();


    public static MessageBundle parse(Serializer stream, int magic, boolean strict) {
        MessageBundle result;
        switch (magic) {
            case 1020004:
                result = new UserFullBundle();
                break;
            case 1020005:
                result = new ChatSnapshot();
                break;
            case 1020006:
                result = new ChatFullBundle();
                break;
            default:
                result = null;
                break;
        }
        // An unknown number leaves result null. With strict set, that becomes an exception showing
        // the number in hex; otherwise null goes back to the caller with nothing more read.
        if (result == null) {
            if (strict) throw new RuntimeException(String.format("Can't parse magic %x in DTO.Messages", magic));
            return null;
        }
        result.deserialize(stream, strict);
        return result;
    }
}
