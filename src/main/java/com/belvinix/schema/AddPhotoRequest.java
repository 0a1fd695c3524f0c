/*
 * Builds the albums.addPhoto API call: serialize writes the class id, albumId and then the file's
 * own encoding, so file must be set first, and parseResponse reads the reply as a Photo.
 */
package com.belvinix.schema;

public class AddPhotoRequest extends TlObject implements ApiMethod {

    public static int classId = 0x3e8fa3;
public int albumId;
    public InputFile file;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        serializer.writeInt(albumId);
        file.serialize(serializer);
    }

    @Override
    public String methodName() {
return "albums.addPhoto";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return Photo.parse(serializer, magic, instance);
    }
}
