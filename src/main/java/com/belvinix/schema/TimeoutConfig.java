/*
 * AbstractLocation variant whose only field on the wire is volumeId, one int after the magic.
 */
package com.belvinix.schema;

public class TimeoutConfig extends AbstractLocation {
    public static int MAGIC = 1450001;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(volumeId);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        volumeId = stream.readInt();
    }
}
