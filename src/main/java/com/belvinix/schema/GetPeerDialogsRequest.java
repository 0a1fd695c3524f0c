/*
 * An API call that sends a vector of peer objects and decodes the reply with Dialogs.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class GetPeerDialogsRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2900002;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId); 
        serializer.writeInt( ObjectVector.vectorMagic);
        // An empty list writes a count of 0 and no items.
        int count = peers.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
            // Each peer writes its own constructor id, so the list may hold any AbstractLocation
            // subtypes.
            peers.get(i).serialize(serializer);
        }
    }

    public String methodName() {
        return "messages.getPeerDialogs";
    }

    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
        return Dialogs.parse(serializer, magic, instance);
    }

    public ArrayList<AbstractLocation> peers = new ArrayList<>();
}
