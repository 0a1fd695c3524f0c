/*
 * InputPhoto2 variant holding only the inherited tags int list. It is framed as its magic,
 * vectorMagic, a count, then each int.
 */
package com.belvinix.schema;

public class IntVectorMessageA extends InputPhoto2 {

    public static int magic = 1659004;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = tags.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            stream.writeInt(tags.get(i));
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            // Without exception, a wrong vector magic returns with tags left as they were.
            return;
        }
        int cn = stream.readInt();
        if (stream instanceof TlStream) {
            TlStream s = (TlStream) stream;
            // The count must fit in the remaining bytes at 4 per int. With 8 bytes left, a count
            // of 3 is refused. Streams that are not TlStream skip this bound.
            if (cn > (s.getLimit() - s.getPosition()) / 4) {
                if (exception) {
                    throw new RuntimeException(String.format("Wrong DTO.Vector size, got %d", cn));
                }
                return;
            }
        }
        for (int i = 0; i < cn; i++) {
            // Values are appended after anything tags already holds.
            tags.add(stream.readInt());
        }
    }
}
