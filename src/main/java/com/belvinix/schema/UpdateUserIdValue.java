/*
 * Update2 variant with the same layout as UpdateIntValue, one value int after its magic, so only
 * the magic tells the two apart.
 */
package com.belvinix.schema;

public class UpdateUserIdValue extends Update2 {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(value);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        value = stream.readInt();
    }

    public static int MAGIC = 1040016;
}
