/*
 * API call that sends a query string and then an int offset, and reads the reply through
 * FoundGifs.read with the tag already read.
 */
package com.belvinix.schema;

public class SearchGifsRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2920002;

    public String query;
    public int offset;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        serializer.writeString(query);
        serializer.writeInt(offset);
    }

    @Override
    public String methodName() {
        return "messages.searchGifs";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return FoundGifs.read(serializer, magic, strict);
    }
}
