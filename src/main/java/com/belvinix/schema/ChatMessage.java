/*
 * Reads and writes a user record whose optional strings follow the flag bits. Three booleans come
 * right after id, then the nested status and photo, each preceded on the wire by its type id,
 * which is read here and passed to its parse method. serialize writes the same fields in the same
 * order after the type id, so the two methods must change together.
 */
package com.belvinix.schema;

/**
 * flags is the bit mask here: 1 deleted, 2 username, 4 firstName, 8 lastName, 16 phone. id
 * is read and written as a plain int.
 */
public class ChatMessage extends User {

    public static int TYPE_ID = 1400002;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        flags = bufIn.readInt();
        id = bufIn.readInt();
        self = bufIn.readBoolean();
        contact = bufIn.readBoolean();
        mutualContact = bufIn.readBoolean();
        // deleted is never read from the stream; it is derived from bit 1 of the flags that were
        // just read.
        deleted = (flags & 1) != 0;
        status = UserStatus.parse(bufIn, bufIn.readInt(), exactTypeId);
        photo = UserProfile.deserialize(bufIn, bufIn.readInt(), exactTypeId);
        // E.g. flags 6 means username and firstName follow.
        if ((flags & 2) != 0) {
            username = bufIn.readString();
        }
        if ((flags & 4) != 0) {
            firstName = bufIn.readString();
        }
        if ((flags & 8) != 0) {
            lastName = bufIn.readString();
        }
        if ((flags & 16) != 0) {
            phone = bufIn.readString();
        }
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        // bit 1 is rebuilt from deleted before writing. For example, flags 6 with deleted true
        // goes out as 7, and flags 7 with deleted false goes out as 6.
        flags = deleted ? (flags | 1) : (flags & ~1);
        bufOut.writeInt(flags);
        bufOut.writeInt(id);
        bufOut.writeBoolean(self);
        bufOut.writeBoolean(contact);
        bufOut.writeBoolean(mutualContact);
        // status and photo are written with no flag check, so both must be set before serializing.
        status.serialize(bufOut);
        photo.serialize(bufOut);

        if ((flags & 2) != 0) {
            bufOut.writeString(username);
        }
        if ((flags & 4) != 0) {
            bufOut.writeString(firstName);
        }
        if ((flags & 8) != 0) {
            bufOut.writeString(lastName);
        }
        if ((flags & 16) != 0) {
            bufOut.writeString(phone);
        }
    }

}
