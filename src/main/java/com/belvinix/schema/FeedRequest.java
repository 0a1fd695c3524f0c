/*
 * Serializes a FeedAction variant as its magic, flags, actionDate and a vector of int ids. It
 * reads the same fields back in that order after the caller has consumed the magic.
 */
package com.belvinix.schema;

public class FeedRequest extends FeedAction {
    public static int feedMagic = 1888901;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(feedMagic);
        stream.writeInt(flags);
        stream.writeInt(actionDate);
        // ids are written as vector header, count, then raw ints with no per-element constructor,
        // unlike the object vectors.
        stream.writeInt(ObjectVector.vectorMagic);
        int objectsCount = ids.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            stream.writeInt(ids.get(i));
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        actionDate = stream.readInt();
        int constructor = stream.readInt();
        // With exception false a wrong header returns with flags and actionDate already set but
        // ids unchanged.
        if (constructor != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", constructor));
            } else {
                return;
            }
        }
        int _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            int _object = stream.readInt();
            ids.add(_object);
        }
    }
}
