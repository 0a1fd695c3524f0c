/*
 * Entity variant holding an offset and a length, written after the constructor id and read back in
 * the same order; deserialize assumes the id was already consumed.
 */
package com.belvinix.schema;

public class IntPair extends MessageEntity {

    public static int constructorId = 1977007;

    public IntPair() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeInt(this.offset);
        os.writeInt(this.length);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.offset = is.readInt();
        this.length = is.readInt();
    }
}
