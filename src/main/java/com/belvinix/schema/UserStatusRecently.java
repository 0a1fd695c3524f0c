/*
 * SendMessageAction variant whose serialize writes only its class id.
 */
package com.belvinix.schema;

public class UserStatusRecently extends SendMessageAction {
   public static int classId = 0xfb772;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }
}
