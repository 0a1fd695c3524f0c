/*
 * Builds the messages.getInlineBotResults call. It writes the magic, botId, the user and botPeer
 * objects in their own serialized forms, then the query and offset strings, and parses the reply
 * through BotResults.deserialize.
 */
package com.belvinix.schema;

public class InlineResultsRequest extends TlObject implements ApiMethod {
    public static int inlineResultsMagic = 2960001;

    public int botId;             // int
    public InputUser user;             // InputUser
    public AbstractLocation botPeer;
    public String query;          // string
    public String offset;         // string

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(inlineResultsMagic);
        stream.writeInt(botId);
        // user and botPeer must both be set, because each one is asked to write itself.
        user.serialize(stream);
        botPeer.serialize(stream);
        stream.writeString(query);
        stream.writeString(offset);
    }

    @Override
    public String methodName() {
        return "messages.getInlineBotResults";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return BotResults.deserialize(stream, magic, exception);
    }
}
