/*
 * Parameterless request whose wire form is just its magic; the reply is parsed as a Config from
 * the magic the caller has read.
 */
package com.belvinix.schema;

public class GetConfigRequest extends TlObject implements ApiMethod {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
    }

    @Override
    public String methodName() {
        return "help.getConfig";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return Config.parse(stream, magic, exception);
    }

    public static int MAGIC = 2777777;
}
