/*
 * Request with no parameters: serialize writes only the constructor id, and the reply is parsed
 * through AccountTtl.parse using the reply's own constructor id.
 */
package com.belvinix.schema;

public class GetAccountTtlRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2000007;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }

    @Override
    public String methodName() {
        return "account.getAccountTtl";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int constructor, boolean exception) {
        return AccountTtl.parse(stream, constructor, exception);
    }
}
