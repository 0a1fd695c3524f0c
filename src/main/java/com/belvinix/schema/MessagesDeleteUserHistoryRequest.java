/*
 * Encodes the messages.deleteUserHistory call as magic, then peer and historyRange, each writing
 * its own magic and fields. The reply is parsed by AffectedMessages2.parse.
 */
package com.belvinix.schema;

public class MessagesDeleteUserHistoryRequest extends TlObject implements ApiMethod {

    public static int magic = 2500006;

    public InputRoomBase peer;
    public InputUser historyRange;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        // Both peer and historyRange must be non-null before serialize, since each is called
        // directly.
        peer.serialize(stream);
        historyRange.serialize(stream);
    }

    @Override
    public String methodName() {
        return "messages.deleteUserHistory";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AffectedMessages2.parse(stream, magic, exception);
    }
}
