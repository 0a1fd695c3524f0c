/*
 * Packs three booleans into bits 1, 2 and 4 of flags. parse checks the magic and hands off to
 * deserialize, which unpacks those bits. serialize first syncs the bits from the booleans, keeping
 * every other bit of flags, and then writes the magic and flags.
 */
package com.belvinix.schema;

public class RoomBannedRights extends TlObject {
    public static int magic = 1220002;
    public int flags;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;

    public static RoomBannedRights parse(Serializer input, int magic, boolean strict) {
        RoomBannedRights roomBannedRights = null;
        if (magic == RoomBannedRights.magic) {
            roomBannedRights = new RoomBannedRights();
        }

        if (roomBannedRights == null) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.RoomBannedRights", magic));
            }
        } else {
            roomBannedRights.deserialize(input, strict);
            return roomBannedRights;
        }
    }

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // For example, flags 8 with flagOne and flagThree true becomes 8|1|4 = 13. A false boolean
        // clears its bit with a mask such as -2, which equals ~1.
        this.flags = this.flagOne ? this.flags | 1 : this.flags & -2;
        this.flags = this.flagTwo ? this.flags | 2 : this.flags & -3;
        this.flags = this.flagThree ? this.flags | 4 : this.flags & -5;
        output.writeInt(this.flags);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.flags = input.readInt();
        this.flagOne = (this.flags & 1) != 0;
        this.flagTwo = (this.flags & 2) != 0;
        this.flagThree = (this.flags & 4) != 0;
    }
}
