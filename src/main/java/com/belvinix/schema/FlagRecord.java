/*
 * Peer-settings variant whose whole payload is flags, with enabled mirrored in the 1 bit.
 */
package com.belvinix.schema;

public class FlagRecord extends InputPeerSettings {
    public static int constructorId = 1591001;

    public boolean enabled;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // enabled overrides only the 1 bit before writing, so flags 6 with enabled true becomes 7.
        flags = enabled ? flags | 1 : flags & ~1;
        serializer.writeInt(flags);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        flags = serializer.readInt();
        enabled = (flags & 1) != 0;
    }
}
