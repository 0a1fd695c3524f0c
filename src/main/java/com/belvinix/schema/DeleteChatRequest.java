/*
 * Request that sends its constructor id, then albumId, and hands the reply's constructor id to
 * AlbumCoverParser.parse.
 */
package com.belvinix.schema;

public class DeleteChatRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4100006;

    public int albumId;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // albumId is a primitive int, so an unset field goes out as 0.
        s.writeInt(albumId);

    }

    @Override
    public String methodName() {
        return "albums.deleteAlbum";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AlbumCoverParser.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
