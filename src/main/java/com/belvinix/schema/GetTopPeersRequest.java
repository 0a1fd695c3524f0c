/*
 * API call that asks for top peers with category switches, an offset and a limit, and parses the
 * reply as TopPeersResponse.
 */
package com.belvinix.schema;

public class GetTopPeersRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2180007;

    public boolean correspondents;
    public boolean botsPm;
    public boolean botsInline;
    public int offset;
    public int limit;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // flags is rebuilt from the three booleans on every call: correspondents adds 1, botsPm
        // adds 2 and botsInline adds 4, so botsPm plus botsInline writes 6.
        int flags = 0;
        flags |= correspondents ? 1 : 0;
        flags |= botsPm ? 2 : 0;
        flags |= botsInline ? 4 : 0;

        serializer.writeInt(flags);
        serializer.writeInt(offset);
        serializer.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "contacts.getTopPeers";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return TopPeersResponse.parse(serializer, magic, strict);
    }
}
