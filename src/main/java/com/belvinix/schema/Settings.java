/*
 * Update variant whose only payload is a flags word. Five booleans each own one bit, from 0x1
 * through 0x10, set or cleared before writing and decoded after reading.
 */
package com.belvinix.schema;

public class Settings extends Update2 {
    public static int CONSTRUCTOR_ID = 1040021;

    public boolean silent;
    public boolean pinned;
    public boolean archived;
    public boolean hidden;
    public boolean locked;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        // Bits outside the five are kept from flags; e.g. flags 0x20 with pinned and locked true
        // writes 0x32.
        flags = silent ? flags | 0x1 : flags & ~0x1;
        flags = pinned ? flags | 0x2 : flags & ~0x2;
        flags = archived ? flags | 0x4 : flags & ~0x4;
        flags = hidden ? flags | 0x8 : flags & ~0x8;
        flags = locked ? flags | 0x10 : flags & ~0x10;
        s.writeInt(flags);  //flag field

    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        flags = s.readInt();
        silent = (flags & 0x1) != 0;
        pinned = (flags & 0x2) != 0;
        archived = (flags & 0x4) != 0;
        hidden = (flags & 0x8) != 0;
        locked = (flags & 0x10) != 0;
    }
}
