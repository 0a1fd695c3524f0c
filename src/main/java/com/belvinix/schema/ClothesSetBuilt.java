/*
 * ClothesSetCovered variant that pairs a ClothesSet with a list of Document covers, written as a
 * vector block made of the vector magic, a count and then each cover.
 */
package com.belvinix.schema;

public class ClothesSetBuilt extends ClothesSetCovered {

    public static int magic = 0x001d9a22;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        clothes.serialize(writer);
        // The vector magic and element count frame the list, so deserialize can check the framing
        // and knows how many covers follow.
        writer.writeInt(ObjectVector.vectorMagic);
        int count = covers.size();
        writer.writeInt(count);
        for (int i = 0; i < count; ++i) {
            covers.get(i).serialize(writer);
        }
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        clothes = ClothesSet.fromReader(reader, reader.readInt(), strict);
        int miniMagic = reader.readInt();
        // On a wrong vector magic, strict mode throws; otherwise reading stops with clothes set
        // and covers left empty.
        if (miniMagic != ObjectVector.vectorMagic) {
            if (strict)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", miniMagic));
            return;
        }
        int count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            Document object = Document.parse(reader, reader.readInt(), strict);
            // A null from Document.parse stops the loop, keeping the covers already added and
            // leaving any later bytes unread.
            if (object == null)
                return;
            covers.add(object);
        }
    }
}
