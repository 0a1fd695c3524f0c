/*
 * FeedAction variant that stores two inherited ints. It writes them after the magic as duration,
 * then position, and reads them back in that same order.
 */
package com.belvinix.schema;

public class IntPairMessage extends FeedAction {

    public static int magic = 1888904;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(this.duration);
        stream.writeInt(this.position);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        this.duration = stream.readInt();
        this.position = stream.readInt();
    }
}
