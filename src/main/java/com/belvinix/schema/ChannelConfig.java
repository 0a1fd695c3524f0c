/*
 * Record that packs six booleans into flags3 and writes it ahead of id, version, a nested Peer,
 * state and a nested MessageAction. deserialize reads in the same order and rebuilds the booleans
 * from the bits.
 */
package com.belvinix.schema;

public class ChannelConfig extends Message {
    public static int CONSTRUCTOR_ID = 1010002;
    public int flags3;
    public boolean isPinned;
    public boolean isMuted;
    public boolean isHidden;
    public boolean isArchived;
    public boolean isLocked;
    public boolean isBlocked;
    public int id;
    public int version;
    public Peer info;
    public int state;
    public MessageAction settings;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        // Starting from the stored flags3 keeps bits the booleans don't own, and each boolean sets
        // or clears only its own bit; e.g. flags3 0x1 with isPinned and isMuted true gives 0x7.
        int flags_ = flags3;
        flags_ = isPinned ? flags_ | 0x2 : flags_ & ~0x2;
        flags_ = isMuted ? flags_ | 0x4 : flags_ & ~0x4;
        flags_ = isHidden ? flags_ | 0x100 : flags_ & ~0x100;
        flags_ = isArchived ? flags_ | 0x40 : flags_ & ~0x40;
        flags_ = isLocked ? flags_ | 0x20 : flags_ & ~0x20;
        flags_ = isBlocked ? flags_ | 0x80 : flags_ & ~0x80;
        flags3 = flags_;
        s.writeInt(flags3);  //flag field

        s.writeInt(id);
        s.writeInt(version);
        // info and settings have to be set before serializing, as both are written
        // unconditionally.
        info.serialize(s);
        s.writeInt(state);
        settings.serialize(s);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        flags3 = s.readInt();
        isPinned = (flags3 & 0x2) != 0;
        isMuted = (flags3 & 0x4) != 0;
        isHidden = (flags3 & 0x100) != 0;
        isArchived = (flags3 & 0x40) != 0;
        isLocked = (flags3 & 0x20) != 0;
        isBlocked = (flags3 & 0x80) != 0;

        id = s.readInt();
        version = s.readInt();

        int infoTypeId = s.readInt();
        info = Peer.parse(s, infoTypeId, instance);

        state = s.readInt();

        int settingsTypeId = s.readInt();
        settings = MessageAction.parse(s, settingsTypeId, instance);
    }
}
