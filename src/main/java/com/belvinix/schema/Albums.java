/*
 * Reads and writes a paged album list. The wire order is a constructor id, totalCount and offset,
 * then a vector header of ObjectVector.vectorMagic and an element count, then each Album. The
 * static parse checks the leading magic and then calls deserialize, so deserialize expects that id
 * to be already consumed.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class Albums extends TlObject {

    /**
     * parse compares this value with the magic the caller read, and serialize writes it first.
     */
    public static int constructorId = 1640001;
    public int totalCount;
    public int offset;
    public ArrayList<Album> albums;

    public Albums() {
        this.albums = new ArrayList<>();
    }

    public static Albums parse(Serializer is, int magic, boolean exception) {
        if (Albums.constructorId != magic) {
            if (exception) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Albums", magic));
            }

            return null;
        }

        Albums result = new Albums();
        result.deserialize(is, exception);
        return result;
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeInt(this.totalCount);
        os.writeInt(this.offset);
        os.writeInt(ObjectVector.vectorMagic);
        int count = this.albums.size();
        os.writeInt(count);

        for (int a = 0; a < count; ++a) {
            this.albums.get(a).serialize(os);
        }
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.totalCount = is.readInt();
        this.offset = is.readInt();
        int magic = is.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }

            // When exception is false, a bad vector header returns here with totalCount and offset
            // already set and albums still empty.
            return;
        }

        int count = is.readInt();

        for (int a = 0; a < count; ++a) {
            // Each element carries its own magic, read here and passed to Album.parse. A null
            // result stops the loop and keeps the albums parsed so far.
            Album object = Album.parse(is, is.readInt(), exception);
            if (object == null) {
                return;
            }

            this.albums.add(object);
        }
    }
}
