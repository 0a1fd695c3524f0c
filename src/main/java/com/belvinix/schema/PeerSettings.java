/*
 * Update2 variant carrying flags and muteUntil, written after the magic id and read back in the
 * same order without the id.
 */
package com.belvinix.schema;

public class PeerSettings extends Update2 {

    public static int magic = 0x000fde8e;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(flags);
        writer.writeInt(muteUntil);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        flags = reader.readInt();
        muteUntil = reader.readInt();
    }
}
