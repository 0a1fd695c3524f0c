/*
 * Encodes the albums.getAlbums call as its magic, the peer object, then offset and limit for
 * paging. The reply is parsed by Albums.parse.
 */
package com.belvinix.schema;

public class AlbumsGetAlbumsRequest extends TlObject implements ApiMethod {

    public static int magic = 4100001;

    public InputUser peer;
    public int offset;
    public int limit;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        // peer must be set before serialize; it writes its own magic and fields between this magic
        // and the paging ints.
        peer.serialize(stream);
        stream.writeInt(offset);
        stream.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "albums.getAlbums";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return Albums.parse(stream, magic, exception);
    }
}
