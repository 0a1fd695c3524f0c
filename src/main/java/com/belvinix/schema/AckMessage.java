/*
 * Carries one int count: serialize writes the type id and then count, while deserialize reads only
 * count because the caller has already read the id.
 */
package com.belvinix.schema;

public class AckMessage extends MessageAction {

    public static int TYPE_ID = 1777007;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        count = bufIn.readInt();
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        bufOut.writeInt(count);
    }
}
