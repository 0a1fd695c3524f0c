/*
 * InputFile variant carrying id, part count, name and md5Checksum, written and read in that same
 * order.
 */
package com.belvinix.schema;

public class InputFileSmall extends InputFile {

    public static int CONSTRUCTOR_ID = 1191001;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeLong(id);
        s.writeInt(parts);
        s.writeString(name);
        // Changing the order of these four writes needs the same change in deserialize, or every
        // later field is misread.
        s.writeString(md5Checksum);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        id = s.readLong();
        parts = s.readInt();
        name = s.readString();
        md5Checksum = s.readString();

    }

}
