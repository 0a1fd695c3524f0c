/*
 * ClothesSetCovered variant carrying a ClothesSet and one cover Document; each nested object
 * writes its own id, which deserialize reads to choose the parser.
 */
package com.belvinix.schema;

public class ClothesSetDetailed extends ClothesSetCovered {

    public static int magic = 0x001d9a21;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        clothes.serialize(writer);
        cover.serialize(writer);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        clothes = ClothesSet.fromReader(reader, reader.readInt(), strict);
        cover = Document.parse(reader, reader.readInt(), strict);
    }
}
