/*
 * Update2 variant with userId, date and a Photo; the photo writes its own id, which deserialize
 * reads so that Photo.parse can pick the Photo subtype.
 */
package com.belvinix.schema;

public class ProfileUpdate extends Update2 {

    public static int magic = 0x000fde9a;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(userId);
        writer.writeInt(date);
        photo.serialize(writer);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        userId = reader.readInt();
        date = reader.readInt();
        photo = Photo.parse(reader, reader.readInt(), strict);
    }
}
