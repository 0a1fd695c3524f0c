/*
 * A user id with a date, carried as two ints after the magic; fromReader builds one only for its
 * own magic.
 */
package com.belvinix.schema;

public class UserReferral extends TlObject {

    public int userId;
    public int date;

    public static UserReferral fromReader(Serializer stream, int magic, boolean exception) {
        if (MAGIC == magic) {
            UserReferral result = new UserReferral();
            result.deserialize(stream, exception);
            return result;
        }
        // Any other magic throws when exception is true and otherwise returns null, having read
        // nothing past the magic.
        if (exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UserReferral", magic));
        }
        return null;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // The order is userId, then date.
        stream.writeInt(userId);
        stream.writeInt(date);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        userId = stream.readInt();
        date = stream.readInt();
    }

    public static int MAGIC = 1610001;
}
