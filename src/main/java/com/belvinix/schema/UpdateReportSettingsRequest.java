/*
 * Request that writes a peer and then a flag record after its magic, each serialized by its own
 * type; the reply is parsed as a BoolResult.
 */
package com.belvinix.schema;

public class UpdateReportSettingsRequest extends TlObject implements ApiMethod {

    public Peer peer;
    public FlagRecord flagRecord;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // Both fields must be set before sending, since each is serialized directly.
        peer.serialize(stream);
        flagRecord.serialize(stream);
    }

    @Override
    public String methodName() {
        return "account.updateReportSettings";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return BoolResult.parse(stream, magic, exception);
    }

    public static int MAGIC = 2000010;
}
