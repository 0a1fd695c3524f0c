package com.belvinix.schema;

/**
 * Wire layout: class id, a vector of int ids, then pts and ptsCount. Here the vector comes before the
 * scalar fields.
 */
public class IdsContainer extends Update2 {
   public static int classId = 0xfde94;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = ids.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            stream.writeInt(ids.get(a));
        }
        stream.writeInt(pts);
        stream.writeInt(ptsCount);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        int magic = stream.readInt();
        // When the magic is wrong and instance is false, this returns before pts and ptsCount are read,
        // so they keep their prior values.
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            ids.add(stream.readInt());
        }
        pts = stream.readInt();
        ptsCount = stream.readInt();
    }
}
