/*
 * Location variant whose only payload is localId, written after the tag; deserialize reads localId
 * alone because the caller has already consumed the tag.
 */
package com.belvinix.schema;

public class CountRecord extends AbstractLocation {
    public static int constructorId = 1450002;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(localId);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        localId = serializer.readInt();
    }
}
