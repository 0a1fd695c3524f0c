/*
 * API request for account.resetNotifySettings with no parameters. Only the constructor id is
 * written, and the reply is decoded by BoolResult.parse.
 */
package com.belvinix.schema;

public class ResetNotifySettingsRequest extends TlObject implements ApiMethod {

    public static int constructorId = 2000008;

    public ResetNotifySettingsRequest() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
    }

    @Override
    public String methodName() {
        return "account.resetNotifySettings";
    }

    @Override
    public TlObject parseResponse(Serializer is, int magic, boolean exception) {
        return BoolResult.parse(is, magic, exception);
    }
}
