/*
 * Variant of DocumentAttribute that stores flags, a ratio held as a double, and seven int
 * counters. serialize writes the magic and then these fields in a fixed order. deserialize reads
 * the same sequence, starting right after the magic. No field depends on a flags bit here, so
 * every field is always present on the wire.
 */
package com.belvinix.schema;

public class ChatStatistics extends DocumentAttribute {
    public static int magic = 1999009;
    public int participantsCount;
    public int firstValue;
    public int secondValue;
    public int adminsCount;
    public int kickedCount;
    public int bannedCount;
    public int onlineCount;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(this.flags);
        output.writeDouble(this.ratio);
        output.writeInt(this.participantsCount);
        output.writeInt(this.firstValue);
        output.writeInt(this.secondValue);
        output.writeInt(this.adminsCount);
        output.writeInt(this.kickedCount);
        output.writeInt(this.bannedCount);
        output.writeInt(this.onlineCount);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.flags = input.readInt();
        this.ratio = input.readDouble();
        this.participantsCount = input.readInt();
        this.firstValue = input.readInt();
        this.secondValue = input.readInt();
        this.adminsCount = input.readInt();
        this.kickedCount = input.readInt();
        this.bannedCount = input.readInt();
        this.onlineCount = input.readInt();
    }
}
