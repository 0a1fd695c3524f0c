/*
 * Reads and writes a pair of user id and status. parse checks the magic, builds an instance and
 * lets deserialize read userId, then a UserStatus chosen by the next int.
 */
package com.belvinix.schema;

public class ContactStatus extends TlObject {

    public static int magic = 1229001;

    public int userId;
    public UserStatus status;

    public static ContactStatus parse(Serializer stream, int magic, boolean exception) {
        ContactStatus result = magic == ContactStatus.magic ? new ContactStatus() : null;
        // On a magic mismatch, parse throws when exception is true and otherwise returns null
        // without reading further.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.ContactStatus", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(this.userId);
        // status must be non-null; it writes its own magic, which deserialize reads back to pick
        // the UserStatus.
        status.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        this.userId = stream.readInt();
        this.status = UserStatus.parse(stream, stream.readInt(), exception);
    }
}
