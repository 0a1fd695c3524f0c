/*
 * Request for "updates.getState" with no parameters: serialize writes only the magic id, and the
 * reply is handed with its id to UpdatesState.parse.
 */
package com.belvinix.schema;

public class UpdatesStateRequest extends TlObject implements ApiMethod {

    public static int magic = 0x00205d29;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
    }

    @Override
    public String methodName() {
        return "updates.getState";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        return UpdatesState.parse(reader, magic, strict);
    }
}
