/*
 * Request account.registerDevice, which sends a single token string after its magic and nothing
 * else. The reply is parsed by BoolResult.parse.
 */
package com.belvinix.schema;

public class RegisterDeviceRequest extends TlObject implements ApiMethod {
    public static int magic = 2000004;
    public String token;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeString(this.token);
    }

    @Override
    public String methodName() {
        return "account.registerDevice";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return BoolResult.parse(input, magic, strict);
    }
}
