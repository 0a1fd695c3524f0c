/*
 * An API call that sends a room, a sender and a vector of message ids in that order, and expects a
 * boolean reply decoded by BoolResult.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class ReportSpamRequest2 extends TlObject implements ApiMethod {
    public static int constructorId = 2312009;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        // Both nested objects write their own ids, so room and sender must be set before serialize
        // is called; the int vector follows them.
        room.serialize(serializer);
        sender.serialize(serializer);
        serializer.writeInt( ObjectVector.vectorMagic );
        int count = messageIds.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
            serializer.writeInt(messageIds.get(i).intValue());
        }
    }

    @Override
    public String methodName() {
        return "rooms.reportSpam";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
        return BoolResult.parse(serializer, magic, instance);
    }

    public InputRoomBase room;
    public InputUser sender;
    public ArrayList<Integer> messageIds = new ArrayList<>();
}
