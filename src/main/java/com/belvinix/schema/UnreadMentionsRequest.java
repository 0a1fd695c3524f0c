/*
 * Request named messages.getUnreadMentions that writes a nested peer followed by five paging ints
 * in fixed order. The reply is handed to MessageBundle.parse with the type id passed in.
 */
package com.belvinix.schema;

public class UnreadMentionsRequest extends TlObject implements ApiMethod {
    public static int CONSTRUCTOR_ID = 2500012;

    public AbstractLocation peer;
    public int offsetId;
    public int addOffset;
    public int limit;
    public int maxId;
    public int minId;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        // peer has to be set, as it is serialized without a null check.
        peer.serialize(s);
        s.writeInt(offsetId);
        s.writeInt(addOffset);
        s.writeInt(limit);
        s.writeInt(maxId);
        s.writeInt(minId);
    }

    @Override
    public String methodName() {
        return "messages.getUnreadMentions";
    }

    @Override
    public TlObject parseResponse(Serializer s, int magic, boolean instance) {
        return MessageBundle.parse(s, magic, instance);
    }
}
