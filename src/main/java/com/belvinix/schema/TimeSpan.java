package com.belvinix.schema;

public class TimeSpan extends InputPhoto {
    public static int magic = 1294001;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // id and accessHash are written as 64-bit values, and deserialize reads them back in the
        // same order.
        output.writeLong(id);
        output.writeLong(accessHash);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.id = input.readLong();
        this.accessHash = input.readLong();
    }
}
