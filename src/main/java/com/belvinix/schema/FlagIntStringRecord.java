/*
 * Notify-settings variant that keeps its enabled boolean in the 2 bit of flags, followed by a
 * count and a text string.
 */
package com.belvinix.schema;

public class FlagIntStringRecord extends PeerNotifySettings {
    public static int constructorId = 1330001;
    public boolean enabled;
    public int count;
    public String text;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // Only the 2 bit follows enabled: flags 5 goes out as 7 when enabled is true and stays 5
        // when it is false.
        flags = enabled ? flags | 2 : flags & ~2;
        serializer.writeInt(flags);

        serializer.writeInt(count);
        serializer.writeString(text);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        flags = serializer.readInt();
        enabled = (flags & 2) != 0;

        count = serializer.readInt();
        text = serializer.readString();
    }
}
