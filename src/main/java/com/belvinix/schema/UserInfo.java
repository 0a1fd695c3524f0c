/*
 * LangPackString variant holding key, username and five optional strings, each present only when
 * its bit among bits 0 to 4 of flags is set. serialize and deserialize walk the same fields in the
 * same order, so the two stay in step.
 */
package com.belvinix.schema;

public class UserInfo extends LangPackString {

    public static int magic = 0x04a32242;
    public String about;
    public String website;
    public String phone;
    public String email;
    public String address;
    public String username;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(flags);
        writer.writeString(key);
        // Each optional string is written only when its bit is set; for example, flags 0x5 writes
        // about and phone and skips website, email and address. flags is not derived from the
        // fields, so a string set without its bit is dropped.
        if ((flags & 0x1) != 0)
            writer.writeString(about);
        if ((flags & 0x2) != 0)
            writer.writeString(website);
        if ((flags & 0x4) != 0)
            writer.writeString(phone);
        if ((flags & 0x8) != 0)
            writer.writeString(email);
        if ((flags & 0x10) != 0)
            writer.writeString(address);
        // username is always written last, whatever the flags hold.
        writer.writeString(username);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        flags = reader.readInt();
        key = reader.readString();
        // A string whose bit is clear is not read and keeps its previous value, which is null on a
        // new object.
        if ((flags & 0x1) != 0)
            about = reader.readString();
        if ((flags & 0x2) != 0)
            website = reader.readString();
        if ((flags & 0x4) != 0)
            phone = reader.readString();
        if ((flags & 0x8) != 0)
            email = reader.readString();
        if ((flags & 0x10) != 0)
            address = reader.readString();
        username = reader.readString();
    }
}
