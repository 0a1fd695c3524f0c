/*
 * Variant of Update2 that carries offset and limit. serialize writes the magic and then both ints,
 * and deserialize reads them back in that same order.
 */
package com.belvinix.schema;

public class PageRequest extends Update2 {
    public static int magic = 1040007;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(this.offset);
        output.writeInt(this.limit);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.offset = input.readInt();
        this.limit = input.readInt();
    }
}
