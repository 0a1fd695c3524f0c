/*
 * API call that sends a referrer string followed by two longs, installDate and then updateDate,
 * and reads a boolean result.
 */
package com.belvinix.schema;

public class SetInstallReferrerRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2000012;

    public String referrer;
    public long installDate;
    public long updateDate;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        // No field carries a name or a tag, so reordering these writes changes the layout on the
        // wire.
        serializer.writeString(referrer);
        serializer.writeLong(installDate);
        serializer.writeLong(updateDate);
    }

    @Override
    public String methodName() {
        return "account.setInstallReferrer";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return BoolResult.parse(serializer, magic, strict);
    }
}
