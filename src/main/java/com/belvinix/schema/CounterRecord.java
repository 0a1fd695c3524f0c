/*
 * Peer variant whose wire form is its magic and one int access hash; deserialize expects the magic
 * to be consumed already.
 */
package com.belvinix.schema;

public class CounterRecord extends Peer {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(accessHash);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        accessHash = stream.readInt();
    }

    public static int MAGIC = 1800002;
}
