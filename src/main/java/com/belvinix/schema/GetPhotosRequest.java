/*
 * A request with three int parameters, written after MAGIC in the order ownerId, albumId, limit;
 * its reply is decoded as a list of photos.
 */
package com.belvinix.schema;

public class GetPhotosRequest extends TlObject implements ApiMethod {
    public static int MAGIC = 4100004;

    public int ownerId;
    public int albumId;
    public int limit;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        out.writeInt(ownerId);
        out.writeInt(albumId);
        out.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "albums.getPhotos";
    }

    @Override
    public TlObject parseResponse(Serializer in, int magic, boolean bare) {
        ObjectVector objectVector = new ObjectVector();
        // The magic argument is ignored and the count is read straight away, so the vector header
        // must already have been consumed; a null photo returns the items gathered so far.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Photo object = Photo.parse(in, in.readInt(), bare);
            if (object == null) {
                return objectVector;
            }
            objectVector.items.add(object);
        }
        return objectVector;
    }
}
