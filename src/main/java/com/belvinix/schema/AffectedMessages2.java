/*
 * Wire form of a result made of three ints, pts, ptsCount and offset. parse checks the type id
 * before reading anything, and serialize writes that id and then the three fields in the order
 * deserialize reads them.
 */
package com.belvinix.schema;

public class AffectedMessages2 extends TlObject {
    public static int CONSTRUCTOR_ID = 1021002;

    public static AffectedMessages2 parse(Serializer s, int magic, boolean instance) {
        AffectedMessages2 affectedMessages = CONSTRUCTOR_ID != magic ? null : new AffectedMessages2();
        // A wrong id throws when instance is true and otherwise returns null without consuming any
        // input.
        if (affectedMessages == null) {
            if (instance) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.AffectedMessages", magic));
            }
            return null;
        }
        affectedMessages.deserialize(s, instance);
        return affectedMessages;
    }

    public int pts;
    public int ptsCount;
    public int offset;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeInt(pts);
        s.writeInt(ptsCount);
        s.writeInt(offset);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        pts = s.readInt();
        ptsCount = s.readInt();
        offset = s.readInt();
    }
}
