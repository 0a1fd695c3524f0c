/*
 * UserStatus variant that serializes to its class id and nothing else.
 */
package com.belvinix.schema;

public class EmptyResult2 extends UserStatus {
   public static int classId = 0x16e364;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }
}
