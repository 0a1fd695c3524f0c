/*
 * Encodes a PrivacyRule variant that holds a list of user id ints. serialize writes its magic and
 * the ids as a vector, and deserialize reads that vector back after the caller has taken the
 * magic.
 */
package com.belvinix.schema;

public class IdListBox extends PrivacyRule {
    public static int idListMagic = 1657004;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(idListMagic);
        stream.writeInt(ObjectVector.vectorMagic);
        int objectsCount = userIds.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            int _object = userIds.get(i);
            stream.writeInt(_object);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int constructor = stream.readInt();
        // With exception false a wrong header returns without touching userIds.
        if (constructor != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", constructor));
            } else {
                return;
            }
        }
        int _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            // Ids are appended, so reading into an object that already holds ids keeps the old
            // ones in front of the new ones.
            int _object = stream.readInt();
            userIds.add(_object);
        }
    }
}
