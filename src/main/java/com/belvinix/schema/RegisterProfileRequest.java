/*
 * Update2 variant carrying flags and the firstName, lastName and bio strings. Every string is
 * written after the magic id whatever the flags hold; flags is copied as is and does not decide
 * which strings are present.
 */
package com.belvinix.schema;

public class RegisterProfileRequest extends Update2 {

    public static int magic = 0x000fde9f;

    public String firstName;

    public String lastName;

    public String bio;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(flags);
        writer.writeString(firstName);
        writer.writeString(lastName);
        writer.writeString(bio);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        flags = reader.readInt();
        firstName = reader.readString();
        lastName = reader.readString();
        bio = reader.readString();
    }
}
