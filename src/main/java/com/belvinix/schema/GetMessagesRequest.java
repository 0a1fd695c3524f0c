/*
 * An API call carrying a vector of message ids; the reply is decoded by MessageBundle.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class GetMessagesRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2500004;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        // The vector layout is magic, count, then items; for example, ids [7, 9] write the magic,
        // 2, 7, 9.
        serializer.writeInt( ObjectVector.vectorMagic );
        int count =  messageIds.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
            // intValue unboxes each id, so a null entry in the list throws here.
            serializer.writeInt(messageIds.get(i).intValue());
        }
    }

    @Override
    public String methodName() {
        return "messages.getMessages";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
        return MessageBundle.parse(serializer, magic, instance);
    }

    public ArrayList<Integer> messageIds = new ArrayList<>();
}
