/*
 * Five int counters, pts, qts, date, seq and unreadCount, written after the magic and read back in
 * the same fixed order. parse rejects any other magic, returning null when not strict or throwing
 * when strict, and otherwise builds an instance and lets deserialize fill it. Changing the field
 * order in only one of the two methods breaks round trips.
 */
package com.belvinix.schema;

public class UpdatesState extends TlObject {
    public static int magic = 1390001;
    public int pts;
    public int qts;
    public int date;
    public int seq;
    public int unreadCount;

    public static UpdatesState parse(Serializer input, int magic, boolean strict) {
        if (magic != UpdatesState.magic) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.UpdatesState", magic));
            }
        } else {
            UpdatesState updatesState = new UpdatesState();
            updatesState.deserialize(input, strict);
            return updatesState;
        }
    }

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(pts);
        output.writeInt(qts);
        output.writeInt(date);
        output.writeInt(seq);
        output.writeInt(unreadCount);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        pts = input.readInt();
        qts = input.readInt();
        date = input.readInt();
        seq = input.readInt();
        unreadCount = input.readInt();
    }
}
