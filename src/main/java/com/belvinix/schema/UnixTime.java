/*
 * Wraps one long timestamp, written after the magic. parse checks the magic and then fills the
 * timestamp through deserialize.
 */
package com.belvinix.schema;

public class UnixTime extends TlObject {
    public static int magic = 1100011;
    public long timestamp;

    public static UnixTime parse(Serializer input, int magic, boolean strict) {
        UnixTime unixTime = null;
        if (magic == UnixTime.magic) {
            unixTime = new UnixTime();
        }

        // An unknown magic returns null when not strict, without reading anything, and throws
        // otherwise. The error message names DTO.Time, not UnixTime.
        if (unixTime == null && strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Time", magic));
        } else {
            if (unixTime != null) {
                unixTime.deserialize(input, strict);
            }

            return unixTime;
        }
    }

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeLong(this.timestamp);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.timestamp = input.readLong();
    }
}
