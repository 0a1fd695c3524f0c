/*
 * API call that sends a single int, accountTtl, after the tag and reads a boolean result through
 * BoolResult.parse, which throws in strict mode on an unknown tag.
 */
package com.belvinix.schema;

public class SetAccountTtlRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2000009;

    public int accountTtl;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(accountTtl);
    }

    @Override
    public String methodName() {
        return "account.setAccountTtl";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return BoolResult.parse(serializer, magic, strict);
    }
}
