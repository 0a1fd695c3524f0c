/*
 * Variant whose whole payload is the inherited flags int, written after the constructor id and
 * read back alone.
 */
package com.belvinix.schema;

public class Counter extends InputAlbum {
    public static int CONSTRUCTOR_ID = 1314001;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeInt(flags);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        flags = s.readInt();
    }
}
