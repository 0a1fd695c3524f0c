/*
 * Builds the messages.getHistory call, writing its magic, the peer's own serialized form and six
 * paging ints in a fixed order. The reply is parsed through MessageBundle.parse.
 */
package com.belvinix.schema;

public class GetHistoryRequest extends TlObject implements ApiMethod {
    public static int historyMagic = 2500001;
    public Peer peer;
    public int offsetId;    // int
    public int addOffset;   // int
    public int limit;       // int
    public int maxId;       // int
    public int minId;       // int
    public int hash;        // int

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(historyMagic);
        // peer must be set before serialize; a null peer throws a NullPointerException after the
        // magic has been written but before any paging int.
        peer.serialize(stream);
        stream.writeInt(offsetId);
        stream.writeInt(addOffset);
        stream.writeInt(limit);
        stream.writeInt(maxId);
        stream.writeInt(minId);
        stream.writeInt(hash);
    }

    @Override
    public String methodName() {
        return "messages.getHistory";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return MessageBundle.parse(stream, magic, exception);
    }
}
