/*
 * Request for "account.updateStatus" that writes its magic id and then the online flag, and parses
 * the reply through UnixTime.parse.
 */
package com.belvinix.schema;

public class AccountStatusUpdate extends TlObject implements ApiMethod {

    public static int magic = 0x001e8482;

    public boolean online;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeBoolean(online);
    }

    @Override
    public String methodName() {
        return "account.updateStatus";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        return UnixTime.parse(reader, magic, strict);
    }
}
