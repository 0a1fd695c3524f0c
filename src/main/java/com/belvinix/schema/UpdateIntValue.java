/*
 * Update2 variant carrying only the inherited value field, as one int after its magic.
 */
package com.belvinix.schema;

public class UpdateIntValue extends Update2 {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(value);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        value = stream.readInt();
    }

    public static int MAGIC = 1040013;
}
