/*
 * Photo variant that writes flags, the two ids, the date, a tagged vector of sizes and, when the 1
 * bit of flags is set, the comment and like counters; deserialize reads the same layout in the
 * same order. The sizes vector is framed by ObjectVector.vectorMagic and an element count, and
 * each element carries its own tag, which PhotoSize.parse resolves.
 */
package com.belvinix.schema;

public class ExtendedBundle extends Photo {
    public static int constructorId = 1920001;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(flags);
        serializer.writeLong(photoId);
        serializer.writeLong(accessHash);
        serializer.writeInt(date);

        serializer.writeInt(ObjectVector.vectorMagic);
        int size = sizes.size();
        serializer.writeInt(size);

        for (int i = 0; i < size; ++i) {
            sizes.get(i).serialize(serializer);
        }

        // The 1 bit gates the trailing counters: with flags 3 they are written, with flags 2 they
        // are not.
        if ((flags & 1) != 0) {
            serializer.writeInt(commentCount);
            serializer.writeInt(likeCount);
            serializer.writeBoolean(liked);
        }
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        flags = serializer.readInt();
        photoId = serializer.readLong();
        accessHash = serializer.readLong();
        date = serializer.readInt();

        int vectorMagic = serializer.readInt();
        // A wrong vector tag throws in strict mode; otherwise reading stops early, which leaves
        // sizes empty and the counters unread.
        if (vectorMagic != ObjectVector.vectorMagic) {
            if (strict) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", vectorMagic));
            }

            return;
        }

        int size = serializer.readInt();

        for (int i = 0; i < size; ++i) {
            int recordMagic = serializer.readInt();

            PhotoSize photoSize = PhotoSize.parse(serializer, recordMagic, strict);
            // A null size also stops reading, so commentCount, likeCount and liked keep their prior
            // values.
            if (photoSize == null) {
                return;
            }

            sizes.add(photoSize);
        }

        if ((flags & 1) != 0) {
            commentCount = serializer.readInt();
            likeCount = serializer.readInt();
            liked = serializer.readBoolean();
        }
    }
}
