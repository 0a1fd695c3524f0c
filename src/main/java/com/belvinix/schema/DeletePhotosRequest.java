/*
 * Request that writes albumId and a vector of photos, each serializing itself, and parses the
 * reply with AlbumCoverParser.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class DeletePhotosRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4100007;

    public int albumId;
    public ArrayList<InputPhoto> photos = new ArrayList<>();

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(albumId);
        // An empty photos list still writes the vector magic and a count of 0.
        s.writeInt(ObjectVector.vectorMagic);
        int nn = photos.size();
        s.writeInt(nn);
        // Every element must be non-null, since each one's serialize is called directly.
        for (int i = 0; i < nn; i++) photos.get(i).serialize(s);

    }

    @Override
    public String methodName() {
        return "albums.deletePhotos";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AlbumCoverParser.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
