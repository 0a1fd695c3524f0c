/*
 * StoreClothesList variant: flags, then a vector of Clothes objects, each written with its own
 * magic and read back through Clothes.fromReader.
 */
package com.belvinix.schema;

public class ItemListMessage extends StoreClothesList {

    public static int magic = 1990002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(this.flags);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = items.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            items.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        this.flags = stream.readInt();
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            // Without exception, a wrong vector magic returns after flags were read, with items
            // unchanged.
            return;
        }
        int cn = stream.readInt();
        // Here the count is not bounded against the remaining bytes; each element is chosen by the
        // magic read before it.
        for (int i = 0; i < cn; i++) {
            Clothes object = Clothes.fromReader(stream, stream.readInt(), exception);
            // A null from Clothes.fromReader stops reading and keeps the items already added.
            if (object == null) {
                return;
            }
            items.add(object);
        }
    }
}
