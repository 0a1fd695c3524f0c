/*
 * Encodes an UpdateMessage variant as its magic, a photo object and a caption string. It reads
 * them back with a constructor int that selects the photo parser.
 */
package com.belvinix.schema;

public class SessionRequest extends UpdateMessage {
    public static int sessionMagic = 1787002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(sessionMagic);
        photo.serialize(stream);
        stream.writeString(caption);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int constructor = stream.readInt();
        photo = Photo.parse(stream, constructor, exception);
        caption = stream.readString();
    }
}
