/*
 * The body is a single int, width, written after MAGIC and read back as the only field.
 */
package com.belvinix.schema;

public class CounterUpdate extends MessageAction {
    public static int MAGIC = 1777008;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        out.writeInt(width);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        width = in.readInt();
    }
}
