/*
 * MessageEntity variant whose body is two ints, pingId then pingDelay, written and read in the
 * same order after the class id.
 */
package com.belvinix.schema;

public class PingDelayRequest extends MessageEntity {
   public static int classId = 0x1e2aac;
   public int pingId;
   public int pingDelay;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(pingId);
        stream.writeInt(pingDelay);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        pingId = stream.readInt();
        pingDelay = stream.readInt();
    }
}
