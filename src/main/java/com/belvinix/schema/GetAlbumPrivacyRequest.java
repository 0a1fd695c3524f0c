/*
 * Builds the albums.getPrivacy call: it writes its magic and the privacyKey int, and hands the
 * reply to AlbumPrivacyRules.parse together with the reply's magic.
 */
package com.belvinix.schema;

public class GetAlbumPrivacyRequest extends TlObject implements ApiMethod {
    public static int privacyMagic = 4100010;
    public int privacyKey;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(privacyMagic);
        stream.writeInt(privacyKey);
    }

    @Override
    public String methodName() {
        return "albums.getPrivacy";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AlbumPrivacyRules.parse(stream, magic, exception);
    }
}
