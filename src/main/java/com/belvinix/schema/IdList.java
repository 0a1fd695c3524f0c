/*
 * Privacy variant that holds the inherited userIds list, written and read as a vector of bare ints
 * with no per-element type id.
 */
package com.belvinix.schema;

public class IdList extends PrivacyRule {
    public static int CONSTRUCTOR_ID = 1657005;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(ObjectVector.vectorMagic);
        int userIdsCount = userIds.size();
        s.writeInt(userIdsCount);
        for (int i = 0; i < userIdsCount; i++) {
            int objectValue = userIds.get(i);
            s.writeInt(objectValue);
        }
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        // A wrong vector magic throws when instance is true and otherwise returns with userIds
        // untouched.
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count0 = s.readInt();
        for (int i0 = 0; i0 < count0; i0++) {
            int userIdsMessage;
            userIdsMessage = s.readInt();
            // Ids are appended, so reading into a list that already holds ids adds to it.
            userIds.add(userIdsMessage);
        }
    }
}
