/*
 * Encodes a FoundGif variant as its magic, the url string, photo and document. deserialize reads
 * url, then a constructor int before each of photo and document to choose their parsers.
 */
package com.belvinix.schema;

public class ProfileRequest extends FoundGif {
    public static int profileMagic = 1720002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(profileMagic);
        stream.writeString(url);
        photo.serialize(stream);
        document.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        url = stream.readString();
        int constructor = stream.readInt();
        photo = Photo.parse(stream, constructor, exception);
        constructor = stream.readInt();
        document = Document.parse(stream, constructor, exception);
    }
}
