/*
 * Media variant with flags and count always present, then an optional caption when bit 0 is set
 * and an optional photo vector when bit 1 is set.
 */
package com.belvinix.schema;

public class MessageMediaVariant7 extends MessageMedia {

    public static int CONSTRUCTOR_ID = 1787007;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(flags);
        // count is written unconditionally and is separate from the photos list size.
        s.writeInt(count);
        if (((flags >> 0) & 1) != 0) s.writeString(caption);
        // With flags 2 the body is flags, count, then vector magic, photos size and each photo;
        // caption is skipped.
        if (((flags >> 1) & 1) != 0) {
            s.writeInt(ObjectVector.vectorMagic);
            int nn = photos.size();
            s.writeInt(nn);
            for (int i = 0; i < nn; i++) photos.get(i).serialize(s);
        }

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        flags = s.readInt();
        count = s.readInt();
        if (((flags >> 0) & 1) != 0) caption = s.readString();
        if (((flags >> 1) & 1) != 0) {
            int magic = s.readInt();
            if (magic != ObjectVector.vectorMagic) {
                // With the flag off, a bad magic returns after flags, count and caption are
                // already set.
                if (exceptionWhenUndefinedObject)
                    throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                else return;
            }
            int nn = s.readInt();
            for (int i = 0; i < nn; i++) {
                Photo iv = Photo.parse(s, s.readInt(), exceptionWhenUndefinedObject);
                // A null photo ends deserialize, keeping the photos parsed so far.
                if (iv == null) return;
                photos.add(iv);
            }
        }

    }

}
