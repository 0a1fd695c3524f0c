/*
 * Request that writes a peer and then an InputPeerSettingsFull after its magic, with the reply
 * parsed as a BoolResult from the magic the caller read.
 */
package com.belvinix.schema;

public class UpdateScopeSettingsRequest extends TlObject implements ApiMethod {

    public Peer peer;
    public InputPeerSettingsFull settings;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        peer.serialize(stream);
        settings.serialize(stream);
    }

    @Override
    public String methodName() {
        return "account.updateScopeSettings";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return BoolResult.parse(stream, magic, exception);
    }

    public static int MAGIC = 2000011;
}
