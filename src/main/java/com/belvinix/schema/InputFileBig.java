/*
 * InputFile variant whose body is a long id, an int part count and a name, written and read in
 * that order. md5Checksum is not part of this body.
 */
package com.belvinix.schema;

public class InputFileBig extends InputFile {
   public static int classId = 0x122c5a;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeLong(id);
        stream.writeInt(parts);
        stream.writeString(name);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        id = stream.readLong();
        parts = stream.readInt();
        name = stream.readString();
    }
}
