/*
 * StoreAllClothes variant whose serialized form is only its class id.
 */
package com.belvinix.schema;

public class EmptyBundle extends StoreAllClothes {
   public static int classId = 0x1dc132;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }
}
