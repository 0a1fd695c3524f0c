/*
 * MessageAction variant whose body is one boxed vector of user ids.
 */
package com.belvinix.schema;

public class MessageActionVariant5 extends MessageAction {

    public static int CONSTRUCTOR_ID = 1777005;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // Layout is magic, count, ints: userIds [3, 8] produce magic, 2, 3, 8.
        s.writeInt(ObjectVector.vectorMagic);
        int nn = userIds.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) s.writeInt(userIds.get(i));

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            // With the flag off, a wrong magic returns with userIds left as it was.
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            // Ids are appended, so a reused instance keeps its earlier entries.
            userIds.add(s.readInt());
        }

    }

}
