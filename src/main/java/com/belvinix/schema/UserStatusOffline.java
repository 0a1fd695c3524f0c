/*
 * SendMessageAction variant whose serialize writes only its class id.
 */
package com.belvinix.schema;

public class UserStatusOffline extends SendMessageAction {
   public static int classId = 0xfb775;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }
}
