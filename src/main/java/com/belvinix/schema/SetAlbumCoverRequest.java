/*
 * Builds the albums.makeCover call from albumId and the cover photo after its magic, and parses
 * the reply with AlbumCoverParser.parse using its magic. cover must be set before serialize.
 */
package com.belvinix.schema;

public class SetAlbumCoverRequest extends TlObject implements ApiMethod {
    public static int coverMagic = 4100008;

    public int albumId;
    public InputPhoto cover;     // InputPhoto

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(coverMagic);
        stream.writeInt(albumId);
        cover.serialize(stream);
    }

    @Override
    public String methodName() {
        return "albums.makeCover";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AlbumCoverParser.parse(stream, magic, exception);
    }
}
