/*
 * Builds the albums.createAlbum call: class id, flags, title, then a vector of InputPhoto2
 * entries, each serialized with its own encoding. The reply is handed to AlbumCoverParser.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class CreateAlbumRequest extends TlObject implements ApiMethod {

    public static int classId = 0x3e8fa2;
public int flags;
public String title;
public ArrayList<InputPhoto2> photos = new ArrayList<>();
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        serializer.writeInt(flags);
        serializer.writeString(title);
        // The vector is framed by the vector magic and the element count, so an empty photos list
        // writes just those two ints.
        serializer.writeInt(ObjectVector.vectorMagic);
int count = photos.size();
        serializer.writeInt(count);
        for (int a = 0; a < count; a++) {
            InputPhoto2 object = photos.get(a);
            object.serialize(serializer);
        }
    }

    @Override
    public String methodName() {
return "albums.createAlbum";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return AlbumCoverParser.parse(serializer, magic, instance);
    }
}
