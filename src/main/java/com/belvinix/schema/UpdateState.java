/*
 * Location variant whose payload is the inherited volumeId long followed by the localId int, read
 * back in that same order.
 */
package com.belvinix.schema;

public class UpdateState extends FileLocationBase {
    public static int CONSTRUCTOR_ID = 1190002;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeLong(volumeId);
        s.writeInt(localId);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        volumeId = s.readLong();
        localId = s.readInt();
    }
}
