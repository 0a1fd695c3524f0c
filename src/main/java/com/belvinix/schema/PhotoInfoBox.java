/*
 * Encodes a ChatFullBase variant as its magic, the photo object and a wallpaper string. Reading
 * takes photo's constructor int first and passes it to Peer.parse.
 */
package com.belvinix.schema;

public class PhotoInfoBox extends ChatFullBase {
    public static int photoInfoMagic = 1291003;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(photoInfoMagic);
        photo.serialize(stream);
        stream.writeString(wallpaper);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int constructor = stream.readInt();
        photo = Peer.parse(stream, constructor, exception);
        wallpaper = stream.readString();
    }
}
