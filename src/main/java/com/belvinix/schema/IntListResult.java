package com.belvinix.schema;

public class IntListResult extends Update2 {
    public static int constructorId = 1040030;

    /**
     * The int vector comes first, then pts and ptsCount. For example, ids [3, 4] with pts 0
     * and ptsCount 1 write the id, the magic, then 2, 3, 4, 0, 1.
     */
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt( ObjectVector.vectorMagic);
        int size = ids.size();
        serializer.writeInt(size);
        for (int i = 0; i < size; i++) {
            serializer.writeInt(ids.get(i).intValue());
        }
        serializer.writeInt(pts);
        serializer.writeInt(ptsCount);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        int magic = serializer.readInt();
        // On a wrong magic this throws when instance is true. Otherwise it returns with pts and
        // ptsCount unread.
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong Vector magic, got %x", Integer.valueOf(magic)));
            }
            return;
        }
        int count = serializer.readInt();
        for (int i = 0; i < count; i++) {
            int x = serializer.readInt();
            // Ids are appended, so reuse accumulates entries.
            ids.add( Integer.valueOf(x) );
        }
        pts = serializer.readInt();
        ptsCount = serializer.readInt();
    }
}
