/*
 * FeedAction variant with flags, duration, a Photo and a caption, written in that order. The Photo
 * carries its own magic for Photo.parse.
 */
package com.belvinix.schema;

public class ProfileUpdateMessage extends FeedAction {

    public static int magic = 1888907;

    public Photo photo;
    public String caption;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(flags);
        stream.writeInt(duration);
        photo.serialize(stream);
        // When stream is a TlStream, a null caption goes out as an empty byte string.
        stream.writeString(caption);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        this.duration = stream.readInt();
        photo = Photo.parse(stream, stream.readInt(), exception);
        caption = stream.readString();
    }
}
