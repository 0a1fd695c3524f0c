/*
 * Update2 variant laid out as one int, the inherited value, followed by a vector of ints held in
 * values.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class IntListContainer extends Update2 {
   public static int classId = 0xfde9b;
   public ArrayList<Integer> values = new ArrayList<>();

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(value);
        // The vector is the magic, the count, then bare ints, so an empty list writes only the
        // magic and a zero count.
        stream.writeInt(ObjectVector.vectorMagic);
        int count = values.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            stream.writeInt(values.get(a));
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        value = stream.readInt();
        int magic = stream.readInt();
        // With instance false, a wrong magic returns with value already set and values untouched.
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            values.add(stream.readInt());
        }
    }
}
