/*
 * Request that writes peer, maxId and justClear after its constructor id and parses the reply with
 * AffectedMessages2.
 */
package com.belvinix.schema;

public class DeleteHistoryRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2500003;

    public Peer peer;
    public int maxId;
    public boolean justClear;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // peer must be non-null, and reordering these three writes changes the byte layout the
        // receiver reads.
        peer.serialize(s);
        s.writeInt(maxId);
        s.writeBoolean(justClear);

    }

    @Override
    public String methodName() {
        return "messages.deleteHistory";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AffectedMessages2.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
