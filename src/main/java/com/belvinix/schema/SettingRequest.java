/*
 * Setting object whose whole payload is flags, with enabled kept in the 1 bit.
 */
package com.belvinix.schema;

public class SettingRequest extends TlObject {
    public static int constructorId = 1290001;

    public boolean enabled;
    public int flags;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // Before writing, enabled sets or clears only the 1 bit, so flags 4 with enabled true goes
        // out as 5.
        flags = enabled ? flags | 1 : flags & ~1;
        serializer.writeInt(flags);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        flags = serializer.readInt();
        enabled = (flags & 1) != 0;
    }
}
