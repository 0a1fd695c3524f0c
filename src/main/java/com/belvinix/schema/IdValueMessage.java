/*
 * Update2 variant carrying an int id and a Comment. The payload is written with its own magic,
 * which deserialize reads to drive Comment.parse.
 */
package com.belvinix.schema;

public class IdValueMessage extends Update2 {

    public static int magic = 1040032;

    public int id;
    public Comment payload;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(this.id);
        this.payload.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        this.id = stream.readInt();
        this.payload = Comment.parse(stream, stream.readInt(), exception);
    }
}
