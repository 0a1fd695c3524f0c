package com.belvinix.schema;

/**
 * accessHash is the bit mask here: 1 deleted, 2 username, 4 firstName, 8 lastName, 16 phone. flags
 * is read and written as a plain int.
 */
public class ChatMessage extends User {

    public static int TYPE_ID = 1400002;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        accessHash = bufIn.readInt();
        flags = bufIn.readInt();
        self = bufIn.readBoolean();
        contact = bufIn.readBoolean();
        mutualContact = bufIn.readBoolean();
        deleted = (accessHash & 1) != 0;
        status = UserStatus.parse(bufIn, bufIn.readInt(), exactTypeId);
        photo = UserProfile.deserialize(bufIn, bufIn.readInt(), exactTypeId);
        // E.g. accessHash 6 means username and firstName follow.
        if ((accessHash & 2) != 0) {
            username = bufIn.readString();
        }
        if ((accessHash & 4) != 0) {
            firstName = bufIn.readString();
        }
        if ((accessHash & 8) != 0) {
            lastName = bufIn.readString();
        }
        if ((accessHash & 16) != 0) {
            phone = bufIn.readString();
        }
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        // deleted is folded into bit 1 before writing.
        accessHash = deleted ? (accessHash | 1) : (accessHash & ~1);
        bufOut.writeInt(accessHash);
        bufOut.writeInt(flags);
        bufOut.writeBoolean(self);
        bufOut.writeBoolean(contact);
        bufOut.writeBoolean(mutualContact);
        status.serialize(bufOut);
        photo.serialize(bufOut);

        if ((accessHash & 2) != 0) {
            bufOut.writeString(username);
        }
        if ((accessHash & 4) != 0) {
            bufOut.writeString(firstName);
        }
        if ((accessHash & 8) != 0) {
            bufOut.writeString(lastName);
        }
        if ((accessHash & 16) != 0) {
            bufOut.writeString(phone);
        }
    }

}
