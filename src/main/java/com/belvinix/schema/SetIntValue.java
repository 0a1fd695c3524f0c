/*
 * Carries only pts: serialize writes the constructor id and then pts, and deserialize reads that
 * single int back.
 */
package com.belvinix.schema;

public class SetIntValue extends UpdatesDifference {
    public static int constructorId = 1350004;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(pts);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        pts = serializer.readInt();
    }
}
