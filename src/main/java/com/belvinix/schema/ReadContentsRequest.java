/*
 * Request messages.readContents. It sends message ids as a bare int vector: magic, vector magic,
 * count, then each id unboxed to an int, in list order and with no magic per element. The reply is
 * read by AffectedMessages.read.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class ReadContentsRequest extends TlObject implements ApiMethod {
    public static int magic = 2500011;
    public ArrayList<Integer> messageIds = new ArrayList<>();

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(ObjectVector.vectorMagic);
        int count = this.messageIds.size();
        output.writeInt(count);

        for(int a = 0; a < count; ++a) {
            output.writeInt(this.messageIds.get(a).intValue());
        }

    }

    @Override
    public String methodName() {
        return "messages.readContents";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return AffectedMessages.read(input, magic, strict);
    }
}
