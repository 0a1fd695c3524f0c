/*
 * Packs two booleans into bits 1 and 2 of flags. parse checks the magic and delegates to
 * deserialize, which unpacks the bits. serialize sets or clears just those two bits from the
 * booleans, keeping all other bits, and then writes the magic and flags.
 */
package com.belvinix.schema;

public class RoomParticipants extends TlObject {
    public static int magic = 1220001;
    public int flags;
    public boolean flagOne;
    public boolean flagTwo;

    public static RoomParticipants parse(Serializer input, int magic, boolean strict) {
        RoomParticipants roomsParticipants = null;
        if (magic == RoomParticipants.magic) {
            roomsParticipants = new RoomParticipants();
        }

        if (roomsParticipants == null) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.RoomParticipants", magic));
            }
        } else {
            roomsParticipants.deserialize(input, strict);
            return roomsParticipants;
        }
    }

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // For example, flags 7 with flagOne false and flagTwo true gives 7 & -2 = 6, then 6 | 2 =
        // 6; bit 4 stays set.
        this.flags = this.flagOne ? this.flags | 1 : this.flags & -2;
        this.flags = this.flagTwo ? this.flags | 2 : this.flags & -3;
        output.writeInt(this.flags);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.flags = input.readInt();
        this.flagOne = (this.flags & 1) != 0;
        this.flagTwo = (this.flags & 2) != 0;
    }
}
