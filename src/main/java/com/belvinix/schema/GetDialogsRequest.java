/*
 * A request with no parameters, so its body is MAGIC alone; the reply's already-read magic is
 * handed to Dialogs.parse to build the result.
 */
package com.belvinix.schema;

public class GetDialogsRequest extends TlObject implements ApiMethod {
    public static int MAGIC = 2900001;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
    }

    @Override
    public String methodName() {
        return "messages.getDialogs";
    }

    @Override
    public TlObject parseResponse(Serializer in, int magic, boolean bare) {
        return Dialogs.parse(in, magic, bare);
    }
}
