/*
 * StoreAllClothes variant laid out as flags, a vector of ClothesSet objects and a vector of long
 * ids. serialize writes that order and deserialize reads it back, appending to items and itemIds.
 */
package com.belvinix.schema;

public class IdsBundle extends StoreAllClothes {
   public static int classId = 0x1dc131;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(flags);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = items.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            ClothesSet object = items.get(a);
            object.serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int count2 = itemIds.size();
        stream.writeInt(count2);
        for (int a = 0; a < count2; a++) {
            // Ids go out as bare longs with no per-element constructor id, unlike the ClothesSet
            // entries above.
            stream.writeLong(itemIds.get(a));
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        flags = stream.readInt();
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            // ClothesSet.fromReader gets each element's constructor id from the stream. A null
            // result ends reading, so itemIds is left unread.
            ClothesSet object = ClothesSet.fromReader(stream, stream.readInt(), instance);
            if (object == null) {
                return;
            }
            this.items.add(object);
        }
        magic = stream.readInt();
        // With instance false, a wrong magic here returns after items are filled but before any id
        // is read.
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = stream.readInt();
        for (int a = 0; a < count; a++) {
            itemIds.add(stream.readLong());
        }
    }
}
