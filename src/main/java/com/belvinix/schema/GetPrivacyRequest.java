/*
 * Request account.getPrivacy. It writes its magic followed by the body object's own serialization,
 * so body must be set before serialize is called. The reply goes to AccountPrivacyRules.parse.
 */
package com.belvinix.schema;

public class GetPrivacyRequest extends TlObject implements ApiMethod {
    public static int magic = 2000015;
    public EmptyResult body;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        this.body.serialize(output);
    }

    @Override
    public String methodName() {
        return "account.getPrivacy";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return AccountPrivacyRules.parse(input, magic, strict);
    }
}
