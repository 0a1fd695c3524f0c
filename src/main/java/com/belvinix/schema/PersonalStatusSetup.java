/*
 * Update2 variant whose body is just userId: serialize writes the magic id and then userId, and
 * deserialize reads userId.
 */
package com.belvinix.schema;

public class PersonalStatusSetup extends Update2 {

    public static int magic = 0x000fde99;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(userId);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        userId = reader.readInt();
    }
}
