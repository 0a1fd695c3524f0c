/*
 * Holds one dialog's state: a peer, its notification settings, a nested settings object, a run of
 * read and unread counters, and an optional folder id at the end. parse checks the constructor id
 * and delegates to deserialize, which reads fields in exactly the order serialize writes them.
 * Each nested object is preceded by its own id, which the nested parser uses to pick its type.
 */
package com.belvinix.schema;

public class DialogInfo extends TlObject {
    public static int constructorId = 1900002;

    public static DialogInfo parse(Serializer serializer, int magic, boolean instance) {
        String x;
        if (constructorId == magic) {
            DialogInfo DialogInfo = new DialogInfo();
            DialogInfo.deserialize(serializer, instance);
            return DialogInfo;
        }
        // The message is built only on a mismatch; with instance false it is discarded and null is
        // returned.
        x = String.format("Can't parse magic %x in DTO.Dialog", Integer.valueOf(magic));
        if (instance) {
            throw new RuntimeException(x);
        }
        return null;
    }

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(flags);
        serializer.writeLong(peerId);
        peer.serialize(serializer);
        notifySettings.serialize(serializer);
        draft.serialize(serializer);
        serializer.writeInt(topMessage);
        serializer.writeInt(readInboxMaxId);
        serializer.writeInt(readOutboxMaxId);
        serializer.writeInt(unreadCount);
        serializer.writeInt(unreadMentions);
        serializer.writeInt(pinnedCount);
        // Bit 1 of flags alone decides whether folderId is present, so the flags written must
        // describe the fields actually set; for example, flags 1 adds one trailing int for
        // folderId.
        if ((flags & 1) != 0) {
            serializer.writeInt( folderId );
        }
    }

    public void deserialize(Serializer serializer, boolean instance) {
        flags = serializer.readInt();
        peerId = serializer.readLong();
        int x = serializer.readInt();
        peer = Peer.parse(serializer, x, instance);
        x = serializer.readInt();
        notifySettings = PeerNotifySettings.parse(serializer, x, instance);
        x = serializer.readInt();
        draft = PeerReportSettings.deserialize(serializer, x, instance);
        topMessage = serializer.readInt();
        readInboxMaxId = serializer.readInt();
        readOutboxMaxId = serializer.readInt();
        unreadCount = serializer.readInt();
        unreadMentions = serializer.readInt();
        pinnedCount = serializer.readInt();
        if ((flags & 1) != 0) {
            folderId = serializer.readInt();
        }
    }

    public int flags;
    public long peerId;
    public Peer peer;
    public PeerNotifySettings notifySettings;
    public PeerReportSettings draft;
    public int topMessage;
    public int readInboxMaxId;
    public int readOutboxMaxId;
    public int unreadCount;
    public int unreadMentions;
    public int pinnedCount;
    public int folderId;
}
