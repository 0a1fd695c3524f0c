/*
 * Update2 variant listing int ids for one roomId together with pts and ptsCount; only the ids part
 * has variable length.
 */
package com.belvinix.schema;

/**
 * Wire order is roomId, a boxed int vector of ids, pts, then ptsCount; deserialize reads in the
 * same order.
 */
public class UpdateIdList extends Update2 {

    public static int CONSTRUCTOR_ID = 1040018;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(roomId);
        s.writeInt(ObjectVector.vectorMagic);
        int nn = ids.size();
        s.writeInt(nn);
        // Example: roomId 4 and ids [7] write 4, magic, 1, 7, then pts and ptsCount.
        for (int i = 0; i < nn; i++) s.writeInt(ids.get(i));
        s.writeInt(pts);
        s.writeInt(ptsCount);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        roomId = s.readInt();
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            // With the flag off, a wrong magic returns with roomId set and pts and ptsCount
            // unread.
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            // Ids are appended, so reusing an instance keeps its earlier entries.
            ids.add(s.readInt());
        }
        pts = s.readInt();
        ptsCount = s.readInt();

    }

}
