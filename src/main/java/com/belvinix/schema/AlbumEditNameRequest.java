/*
 * Builds the albums.editName call: serialize writes the class magic, then albumId, then name. The
 * reply goes to AlbumCoverParser with the caller's magic and exception flag.
 */
package com.belvinix.schema;

public class AlbumEditNameRequest extends TlObject implements ApiMethod {

    public static int magic = 4100005;

    public int albumId;
    public String name;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(this.albumId);
        stream.writeString(this.name);
    }

    @Override
    public String methodName() {
        return "albums.editName";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AlbumCoverParser.parse(stream, magic, exception);
    }
}
