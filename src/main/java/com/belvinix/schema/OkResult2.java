/*
 * UserStatus variant that serializes to only its class id.
 */
package com.belvinix.schema;

public class OkResult2 extends UserStatus {
   public static int classId = 0x16e362;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }
}
