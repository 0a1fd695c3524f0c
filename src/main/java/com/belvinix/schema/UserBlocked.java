/*
 * Records a blocked user as two ints, userId then blockDate, after its tag; parse builds an
 * instance only when the tag matches.
 */
package com.belvinix.schema;

public class UserBlocked extends TlObject {
    public static int constructorId = 1360001;

    public int userId;
    public int blockDate;

    /**
     * For any other tag, parse throws when strict and otherwise returns null without reading
     * further.
     */
    public static UserBlocked parse(Serializer serializer, int magic, boolean strict) {
        if (constructorId == magic) {
            UserBlocked result = new UserBlocked();
            result.deserialize(serializer, strict);
            return result;
        }

        if (strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UserBlocked", magic));
        }

        return null;
    }

    @Override
    public void serialize(Serializer serializer) {
        // deserialize does not read this tag back, because parse has already consumed it.
        serializer.writeInt(constructorId);
        serializer.writeInt(userId);
        serializer.writeInt(blockDate);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        userId = serializer.readInt();
        blockDate = serializer.readInt();
    }
}
