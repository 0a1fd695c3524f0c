/*
 * Update variant with flags and peerId, plus optionalValue, which is in the stream only when the 1
 * bit of flags is set.
 */
package com.belvinix.schema;

public class FlagsPairRecord extends Update2 {
    public static int constructorId = 1040012;
    public int optionalValue;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        serializer.writeInt(flags);
        serializer.writeInt(peerId);

        if ((flags & 1) != 0) {
            serializer.writeInt(optionalValue);
        }
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        flags = serializer.readInt();
        peerId = serializer.readInt();

        // When the bit is clear, optionalValue keeps its previous value, which is 0 on a fresh
        // instance.
        if ((flags & 1) != 0) {
            optionalValue = serializer.readInt();
        }
    }
}
