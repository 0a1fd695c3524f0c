/*
 * Writes 1440003, a flags int and first, then second only when flag 2 is set. deserialize reads
 * the fields back in the same order.
 */
package com.belvinix.schema;

public class FlaggedIntsMessage extends UpdatesDifferenceBase {

    public static int CONSTRUCTOR_ID = 1440003;
    public boolean enabled;
    public int first;
    public int second;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        // Bit 1 is refreshed from enabled, but bit 2 is left to the caller. For example, flags 2
        // with enabled writes 3 and is then followed by second.
        flags = enabled ? flags | 1 : flags & ~1;
        stream.writeInt(flags);
        stream.writeInt(first);
        if ((flags & 2) != 0) stream.writeInt(second);
    }

    @Override
    public void deserialize(Serializer stream, boolean strict) {
        flags = stream.readInt();
        enabled = (flags & 1) != 0;
        first = stream.readInt();
        if ((flags & 2) != 0) second = stream.readInt();
    }
}
