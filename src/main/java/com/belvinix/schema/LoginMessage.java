/*
 * Reads and writes flags, duration and a nested Photo in that order. The photo's type id is read
 * from the stream and passed to Photo.parse.
 */
package com.belvinix.schema;

public class LoginMessage extends FeedAction {

    public static int TYPE_ID = 1888906;
    public Photo payload;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        flags = bufIn.readInt();
        duration = bufIn.readInt();
        payload = Photo.parse(bufIn, bufIn.readInt(), exactTypeId);
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        bufOut.writeInt(flags);
        bufOut.writeInt(duration);
        payload.serialize(bufOut);
    }
}
