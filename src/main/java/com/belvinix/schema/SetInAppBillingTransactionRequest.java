/*
 * API call that sends one nested transaction object after the tag and reads a boolean result;
 * transaction must be set, because it writes its own tag and fields.
 */
package com.belvinix.schema;

public class SetInAppBillingTransactionRequest extends TlObject implements ApiMethod {
    public static int constructorId = 4000101;

    public ProfileInfo transaction;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        transaction.serialize(serializer);
    }

    @Override
    public String methodName() {
        return "store.setInAppBillingTransaction";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return BoolResult.parse(serializer, magic, strict);
    }
}
