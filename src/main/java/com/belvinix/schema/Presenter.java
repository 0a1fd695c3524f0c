/*
 * Reads and writes an owner record of flags, ownerId, count and an optional displayName. The name
 * is on the wire only when bit 0 of flags is set.
 */
package com.belvinix.schema;

public class Presenter extends TlObject {

    public static int magic = 1662001;

    public int flags;
    public int ownerId;
    public String displayName; //0
    public int count;

    public static Presenter parse(Serializer stream, int magic, boolean exception) {
        Presenter result = magic == Presenter.magic ? new Presenter() : null;
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Presenter", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(flags);
        stream.writeInt(ownerId);
        // count comes before the optional name, so the optional string is always last; deserialize
        // follows the same order.
        stream.writeInt(count);
        // With flags 3 bit 0 is set and the name is written; with flags 2 it is skipped. On read,
        // displayName then keeps its previous value.
        if ((flags & 1) != 0) stream.writeString(this.displayName);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        ownerId = stream.readInt();
        count = stream.readInt();
        if ((flags & 1) != 0) displayName = stream.readString();
    }
}
