/*
 * Request object for the "account.updateSettings" call: serialize writes the magic id and then the
 * nested settings, and parseResponse passes the reply to BoolResult.parse.
 */
package com.belvinix.schema;

public class AccountSettingsRequest extends TlObject implements ApiMethod {

    public static int magic = 0x001e848e;

    public SettingRequest settings;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        // settings is serialized by its own method, so it must be set before serialize is called.
        settings.serialize(writer);
    }

    @Override
    public String methodName() {
        return "account.updateSettings";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        return BoolResult.parse(reader, magic, strict);
    }
}
