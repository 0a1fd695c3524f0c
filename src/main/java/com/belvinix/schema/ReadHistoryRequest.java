/*
 * Request messages.readHistory. It writes its magic, then the peer through the peer's own
 * serialize, then maxId, so peer must be set first. AffectedMessages.read parses the reply.
 */
package com.belvinix.schema;

public class ReadHistoryRequest extends TlObject implements ApiMethod {
    public static int magic = 2500002;
    public Peer peer;
    public int maxId;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        this.peer.serialize(output);
        output.writeInt(this.maxId);
    }

    @Override
    public String methodName() {
        return "messages.readHistory";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return AffectedMessages.read(input, magic, strict);
    }
}
