/*
 * API call that sends a search with a peer, a query, a filter, date bounds and paging ints, and
 * parses the reply as a MessageBundle.
 */
package com.belvinix.schema;

public class SearchMessagesRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2920001;

    public int flags;
    public Peer peer;
    public String query;
    public UpdateBase filter;
    public int minDate;
    public int maxDate;
    public int offsetId;
    public int addOffset;
    public int limit;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        // flags is written as given and gates nothing here, so every field below is sent; peer and
        // filter must be non-null because each one serializes itself with its own tag.
        serializer.writeInt(flags);
        peer.serialize(serializer);
        serializer.writeString(query);
        filter.serialize(serializer);
        serializer.writeInt(minDate);
        serializer.writeInt(maxDate);
        serializer.writeInt(offsetId);
        serializer.writeInt(addOffset);
        serializer.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "messages.search";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return MessageBundle.parse(serializer, magic, strict);
    }
}
