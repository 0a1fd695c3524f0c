package com.belvinix.schema;

import java.util.ArrayList;

public abstract class UpdatesDifferenceBase extends TlObject {

    /**
     * Selects one of three subtypes by comparing against their public CONSTRUCTOR_ID fields, so
     * reassigning one of them changes what is accepted. An unknown id throws when instance is
     * true, or returns null.
     */
    public static UpdatesDifferenceBase parse(Serializer serializer, int magic, boolean instance) {
        UpdatesDifferenceBase result = null;
        if (ChatFull.CONSTRUCTOR_ID == magic) {
            result = new ChatFull();
        } else if (AggregateRoomInfo.CONSTRUCTOR_ID == magic) {
            result = new AggregateRoomInfo();
        } else if (FlaggedIntsMessage.CONSTRUCTOR_ID == magic) {
            result = new FlaggedIntsMessage();
        }
        if (result == null) {
            if (instance) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.UpdatesRoomDifference", Integer.valueOf(magic)));
            }
            return null;
        }
        result.deserialize(serializer, instance);
        return result;
    }

    /**
     * The list fields start empty rather than null.
     */
    public ArrayList<Update2> otherUpdates = new ArrayList<>();
    public int flags;
    public boolean complete;
    public ArrayList<Message> newMessages = new ArrayList<>();
    public int unreadMentions;
    public ArrayList<Room> rooms = new ArrayList<>();
    public ArrayList<User> users = new ArrayList<>();
    public int date;
    public ArrayList<Album> albums = new ArrayList<>();
    public int folderId;
    public int seq;
    public int pts;
    public int pinnedCount;
    public int qts;
    public int unreadCount;
    public ArrayList<Message> newEncryptedMessages = new ArrayList<>();
}
