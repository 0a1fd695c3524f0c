/*
 * Profile record of five strings and an access hash. The wire order is firstName, lastName,
 * accessHash, username, bio, photoUrl, which differs from the field declarations, so serialize and
 * deserialize must change together.
 */
package com.belvinix.schema;

public class ProfileInfo extends TlObject {

    public static int CONSTRUCTOR_ID = 1335001;

    public String photoUrl;
    public long accessHash;
    public String lastName;
    public String firstName;
    public String username;
    public String bio;

    public ProfileInfo() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeString(firstName);
        stream.writeString(lastName);
        stream.writeLong(accessHash);
        stream.writeString(username);
        stream.writeString(bio);
        stream.writeString(photoUrl);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        firstName = stream.readString();
        lastName = stream.readString();
        accessHash = stream.readLong();
        username = stream.readString();
        bio = stream.readString();
        photoUrl = stream.readString();
    }
}
