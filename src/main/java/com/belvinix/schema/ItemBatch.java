/*
 * A batch made of five int header fields followed by two vectors, one of label strings and one of
 * Clothes items, each written as magic, count and elements. deserialize reads in exactly the same
 * order. The items list is declared by the parent type and is only appended to here.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class ItemBatch extends UserProfile {
    public static int constructorId = 1140004;
    public int batchFlags;
    public int startIndex;
    public int endIndex;
    public int totalCount;
    public int pageSize;
    /**
     * deserialize appends to labels and items without clearing them first, so reusing an instance
     * keeps the old entries.
     */
    public ArrayList<String> labels = new ArrayList<>();

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(batchFlags);
        serializer.writeInt(startIndex);
        serializer.writeInt(endIndex);
        serializer.writeInt(totalCount);
        serializer.writeInt(pageSize);
        serializer.writeInt(ObjectVector.vectorMagic);
        int count = labels.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
             serializer.writeString( labels.get(i));
        }
        serializer.writeInt(ObjectVector.vectorMagic);
        count =  items.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
            items.get(i).serialize(serializer);
        }
    }

    public void deserialize(Serializer serializer, boolean instance) {
        batchFlags = serializer.readInt();
        startIndex = serializer.readInt();
        endIndex = serializer.readInt();
        totalCount = serializer.readInt();
        pageSize = serializer.readInt();
        int magic = serializer.readInt();
        // A bad first magic stops reading before any label, so both lists stay as they were while
        // the five header ints are already set.
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", Integer.valueOf(magic)));
            }
            return;
        }
        int count = serializer.readInt();
        for (int i = 0; i < count; i++) {
            labels.add(serializer.readString());
        }
        magic = serializer.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException( String.format("Wrong DTO.Vector magic, got %x", Integer.valueOf( magic) ) );
            }
            return;
        }
        count = serializer.readInt();
        for (int i = 0; i < count; i++) {
            // A null item ends the loop early and keeps the items read so far; for example, with
            // count 3 and a failure on the second, items gains one entry.
            Clothes x = Clothes.fromReader(serializer, serializer.readInt(), instance);
            if ( x == null) {
                return;
            }
            items.add( x );
        }
    }
}
