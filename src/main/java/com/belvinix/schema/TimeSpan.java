package com.belvinix.schema;

public class TimeSpan extends InputPhoto {
    public static int magic = 1294001;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // start and end are written as 64-bit values, and deserialize reads them back in the same
        // order.
        output.writeLong(start);
        output.writeLong(end);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.start = input.readLong();
        this.end = input.readLong();
    }
}
