/*
 * Sends offset and then limit after MAGIC, and hands the reply's magic to UsersReferrals.parse to
 * decode the response.
 */
package com.belvinix.schema;

public class GetReferralsRequest extends TlObject implements ApiMethod {
    public static int MAGIC = 2130004;

    public int offset;
    public int limit;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        out.writeInt(offset);
        out.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "users.getReferrals";
    }

    @Override
    public TlObject parseResponse(Serializer in, int magic, boolean bare) {
        return UsersReferrals.parse(in, magic, bare);
    }
}
