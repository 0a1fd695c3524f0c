package com.belvinix.schema;

public class NullResult extends StorageFileType {
    public static int MAGIC = 1111105;

    @Override
    public void serialize(Serializer out) {
        // No fields follow the magic, so the encoding is just this one int.
        out.writeInt(MAGIC);
    }
}
